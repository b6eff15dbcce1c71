/*
 * Checks the main screen after login: tapping a tab bar child switches the view pager to that
 * page. Page 1's web view loads a URL on the test server. The My tab shows the teacher's nickname
 * and opens settings, templates and about, and the about page passes the agreement URLs to
 * WebActivity. Back must be pressed twice to leave.
 */
package com.renvolio.classcourse.teacher;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvolio.classcourse.teacher.activity.AboutUsActivity;
import com.renvolio.classcourse.teacher.activity.MainActivity;
import com.renvolio.classcourse.teacher.activity.SettingActivity;
import com.renvolio.classcourse.teacher.activity.TemplateListActivity;
import com.renvolio.classcourse.teacher.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its three tabs, the course-system page, the My tab and its links, and leaving
 * with a double back press.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Relies on the tab bar's children being in the same order as the pager's pages.
     */
    private static void tab(MainActivity main, int position) {
        click(((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(position));
    }

    @Test
    public void tabsSwitchPagesAndTheCourseSystemPageLoads() throws Exception {
        loginAsNewTeacher();
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        tab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        // Takes the web view from pager child 1, the page the first tab switch selected.
        WebView webView = pager.getChildAt(1).findViewById(R.id.webView);
        waitFor("course system page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The page must come from the test server's base URL, not a fixed remote address.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.baseUrl()));
        tab(main, 2);
        assertEquals(2, pager.getCurrentItem());
        tab(main, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void myTabShowsTheTeacherAndOpensItsPages() throws Exception {
        loginAsNewTeacher();
        MainActivity main = start(MainActivity.class);
        tab(main, 2);
        assertEquals(MyApp.getInstance2().getUserInfo().getNickname(), text(main, R.id.txtNickname));
        click(main, R.id.rltSetting);
        follow(main, SettingActivity.class);
        click(main, R.id.rltWorkFormwork);
        follow(main, TemplateListActivity.class);
        click(main, R.id.rltAboutUs);
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        assertEquals("版本号 1.0.0", text(about, R.id.txtVersion));
        click(about, R.id.rltProtocol);
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // WebActivity gets its URL as a string extra keyed by its own simple name.
        assertEquals("http://app.example/resourcemanage/privity1.html", page.getStringExtra("WebActivity"));
        click(about, R.id.rltPolicy);
        assertEquals("http://app.example/resourcemanage/privity2.html",
                shadowOf(about).getNextStartedActivity().getStringExtra("WebActivity"));
    }

    @Test
    public void doubleBackExits() throws Exception {
        loginAsNewTeacher();
        MainActivity main = start(MainActivity.class);
        // The first back press only shows the exit hint and keeps the activity; the second
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
