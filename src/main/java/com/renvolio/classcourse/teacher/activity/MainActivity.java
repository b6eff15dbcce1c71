/*
 * Home container that shows three fragments in a ViewPager with a bottom tab bar. The tab titles
 * and icons come from annotated static arrays that the tab bar library reads. The pager listener
 * keeps currentPage in step with the shown page, and onBackPressed uses it to decide how back
 * works. On a page whose fragment has no title bar, the first press only shows a toast and opens a
 * two-second window, and a second press inside that window exits. A single Timer closes the window
 * and is cancelled in onDestroy.
 */
package com.renvolio.classcourse.teacher.activity;

import android.support.v4.view.ViewPager;

import com.cn.belnotix.baselib.adapter.FragmentListAdapter;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.fragment.HomeFragment;
import com.renvolio.classcourse.teacher.fragment.MyFragment;
import com.renvolio.classcourse.teacher.fragment.WebFragment;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MainActivity
 * <p>
 * 首页
 *
 */
public class MainActivity extends BaseActivity {
    /**
     * The three annotated arrays are matched by index to the three fragments added in afterLayout,
     * so adding a tab means changing all four in the same order.
     */
    @Titles
    private static final String[] tabTitles = {"班课", "课程系统", "我的"};
    @SeleIcons
    private static final int[] selectedIcons = {R.mipmap.ic_class_course_c, R.mipmap.ic_course_system_c, R.mipmap.ic_member_c};
    @NorIcons
    private static final int[] normalIcons = {R.mipmap.ic_class_course_n, R.mipmap.ic_course_system_n, R.mipmap.ic_member_n};

    private ViewPager viewPager;
    private JPTabBar tabBar;

    private List<BaseFragment> fragments;

    /**
     * Index of the shown page, updated by the pager listener and used by onBackPressed to look up
     * the fragment.
     */
    private int currentPage;

    /**
     * Volatile because the timer thread clears it while the main thread reads it on back presses.
     */
    private volatile boolean exitPending;
    private Timer exitTimer = new Timer();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        viewPager = findViewById(R.id.viewPager);
        tabBar = findViewById(R.id.tabBar);
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void afterLayout() {
        fragments = new ArrayList<>();
        fragments.add(BaseFragment.newInstance(HomeFragment.class));
        fragments.add(BaseFragment.newInstance(WebFragment.class));
        fragments.add(BaseFragment.newInstance(MyFragment.class));

        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));

        tabBar.setContainer(viewPager);

        tabBar.setUseScrollAnimate(true);
        // A limit of 3 is at least the page count, so all three fragments stay alive when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        tabBar.setUseFilter(true);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        //首页特殊处理
        if (!fragments.get(currentPage).isTitleBarEnabled()) {
            if (!exitPending) {
                exitPending = true;
                ToastUtil.showShortToast("再按一次退出应用！");

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                };

                // Example: a press at 0 ms shows the toast and sets exitPending. A second press
                // before 2000 ms reaches super.onBackPressed. After 2000 ms the task has cleared
                // the flag, so the next press shows the toast again.
                exitTimer.schedule(task, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending reset task, and the timer cannot be used again after this.
        exitTimer.cancel();
    }
}
