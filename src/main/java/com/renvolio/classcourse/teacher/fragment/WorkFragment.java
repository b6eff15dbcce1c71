/*
 * Shows three homework list pages in a ViewPager, each a WorkListFragment built with status "0",
 * "1" or "2", and keeps a RadioGroup in step with the pager in both directions. Tapping a radio
 * button moves the pager, and swiping the pager checks the matching button: page 0 pairs with
 * radioBtnUnBegin, page 1 with radioBtnGoing and page 2 with radioBtnOver. The right toolbar
 * button opens a bottom menu that starts either template import or new work for the course read
 * from the host ClassCourseDetailActivity. The fragment registers with EventBus in afterLayout and
 * unregisters in onDestroy, hiding the add button when an update reports the class course as
 * closed.
 */
package com.renvolio.classcourse.teacher.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.cn.belnotix.baselib.adapter.FragmentListAdapter;
import com.cn.belnotix.baselib.view.popup.BottomListPopup;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.BaseFragment;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.activity.AddWorkActivity;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.TemplateListActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.CourseInfo;
import com.renvolio.classcourse.teacher.common.CommonEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkFragment extends BaseFragment {
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * Built on the first showAddMenu call and reused on every later call.
     */
    private BottomListPopup addMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work;
    }

    @Override
    protected void initData() {
        tabGroup = findViewByIdTyped(R.id.radioGroup);
        viewPager = findViewByIdTyped(R.id.viewPager);
    }

    @Override
    protected void initListeners() {
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu();
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These page indices must match the order in which afterLayout adds the fragments.
                switch (checkedId) {
                    case R.id.radioBtnGoing:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.radioBtnOver:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.radioBtnUnBegin:
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button fires onCheckedChanged above, which then asks for the page
                // that is already selected.
                switch (position) {
                    case 0:
                        tabGroup.check(R.id.radioBtnUnBegin);
                        break;
                    case 1:
                        tabGroup.check(R.id.radioBtnGoing);
                        break;
                    case 2:
                        tabGroup.check(R.id.radioBtnOver);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Left empty because each WorkListFragment page loads its own data.
     */
    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    @Override
    protected void afterLayout() {
        setTitleResId(R.string.txt_work);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The cast requires the host to be a ClassCourseDetailActivity, and the add icon is set
        // only while the course is not closed.
        if (!((ClassCourseDetailActivity) getActivity()).getCourseInfo().isClosed()) {
            setRightIconRes(R.mipmap.ic_add_white);
        }
        initBackButton();
        // The list order fixes the page indices that both listeners rely on: unbegun, going, over.
        List<BaseFragment> fragments = new ArrayList<>();
        Bundle unBeginArgs = new Bundle();
        // WorkListFragment.getStatus reads this value and sends it as the list filter for that
        // page.
        unBeginArgs.putString("status", "0");
        fragments.add(newInstance(WorkListFragment.class, unBeginArgs));

        Bundle goingArgs = new Bundle();
        goingArgs.putString("status", "1");
        fragments.add(newInstance(WorkListFragment.class, goingArgs));

        Bundle overArgs = new Bundle();
        overArgs.putString("status", "2");
        fragments.add(newInstance(WorkListFragment.class, overArgs));

        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));

        // With only three pages, a limit of 3 keeps every page alive once it is created, so
        // switching tabs does not rebuild its list.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
    }

    public void showAddMenu() {
        if (null == addMenu) {
            List<ActionMenuItem> menuItemList = new ArrayList<>();
            menuItemList.add(new ActionMenuItem("模板导入"));
            menuItemList.add(new ActionMenuItem("新建作业"));

            addMenu = new BottomListPopup(getActivity(), menuItemList, new ListPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int position, ActionMenuItem item) {
                    // Positions follow the order of menuItemList: 0 is template import and 1 is
                    // new work.
                    switch (position) {
                        case 0:
                            ClassCourseInfo classCourse = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
                            // Template import gets a new CourseInfo in import mode that carries
                            // the course id, the course name and the class key id.
                            CourseInfo info = new CourseInfo(classCourse.getCourseId(),
                                    classCourse.getCourseName());
                            info.setImportMode(true);
                            info.setClassId(classCourse.getKeyId());
                            launchWithSerializable(info, TemplateListActivity.class);
                            break;
                        case 1:
                            launchWithSerializable(((ClassCourseDetailActivity) getActivity()).getCourseInfo(),
                                    AddWorkActivity.class);
                            break;
                    }
                }
            });
        }
        // The host must also be a BaseActivity, because the popup is anchored to its base view.
        addMenu.showBelow(((BaseActivity) getActivity()).getBaseView());
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_UPDATE_CLASSCOURSE:
                // Only a closed course changes anything here, and an update to an open course
                // never makes the button visible again.
                if (((ClassCourseInfo)event.getData()).isClosed()) {
                    setRightVisible(false);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregister is printed and swallowed so that destruction carries on.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
