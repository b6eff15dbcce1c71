/*
 * Drives the class course screens end to end under Robolectric against the test server that
 * AppTestBase sets up. Each test logs in a fresh teacher and seeds classes through the app's own
 * API wherever the create screen is not the subject. It then starts activities and follows the
 * intents they launch. The static helpers newClass and openDetail are also used by
 * CloudCourseTest, which seeds its classes the same way. Results arrive asynchronously, so checks
 * poll with waitFor. Lists are judged by row counts: the home list grows in pages of 10 and the
 * members list in pages of 20.
 */
package com.renvolio.classcourse.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.aspsine.irecyclerview.IRecyclerView;
import com.google.gson.Gson;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.CreateClassCourseActivity;
import com.renvolio.classcourse.teacher.activity.CreateClassCourseSuccessActivity;
import com.renvolio.classcourse.teacher.activity.EditClassCourseActivity;
import com.renvolio.classcourse.teacher.activity.MainActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.fragment.ClassCourseDetailFragment;
import com.renvolio.classcourse.teacher.fragment.HomeFragment;
import com.renvolio.classcourse.teacher.fragment.MemberFragment;
import com.renvolio.classcourse.teacher.fragment.ResFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class course jobs (J9–J15) through the home list, the create and edit forms and the detail
 * screen with its tabs.
 */
public class ClassCourseTest extends AppTestBase {

    /** Makes a class course through the app's API, as an earlier create would have. */
    static ClassCourseInfo newClass(String className, String courseName, String password) throws Exception {
        // The public flag comes from the password: null sends "0" and no password, while any
        // non-null value sends "1" with it. The school is always the same, which is why the edit
        // test expects it prefilled. blockingFirst makes the call synchronous, so the class exists
        // before any screen starts.
        String reply = MyApp.getInstance2().getApi().createCourseClass(courseName, className,
                password == null ? "0" : "1", password, "实验中学").blockingFirst();
        // The "data" field of the JSON reply is parsed into the bean, which carries the
        // server-assigned ids that later steps use, such as getKeyId and getClassCourseId.
        return new Gson().fromJson(new JSONObject(reply).getString("data"), ClassCourseInfo.class);
    }

    /**
     * Opens the detail screen directly, skipping the home list, with the course passed as an extra
     * under the activity's simple class name.
     */
    static ClassCourseDetailActivity openDetail(AppTestBase test, ClassCourseInfo course) {
        Intent intent = new Intent(MyApp.getInstance2(), ClassCourseDetailActivity.class);
        intent.putExtra("ClassCourseDetailActivity", course);
        return test.start(intent);
    }

    /**
     * With no classes the list holds one row, the empty placeholder. Twelve seeded classes then
     * load as 10, and a scroll adds the last 2; a 13th class plus a refresh drops back to the
     * first 10, and one scroll reaches 13.
     */
    @Test
    public void homeListPagesRefreshesAndShowsEmpty() throws Exception {
        loginAsNewTeacher();
        // A second MainActivity is started after seeding because the first one has already loaded
        // its empty list.
        MainActivity empty = start(MainActivity.class);
        IRecyclerView emptyList = fragmentView(empty, HomeFragment.class).findViewById(R.id.recyclerView);
        waitFor("empty view", () -> rows(emptyList) == 1);
        assertEquals(empty.getString(R.string.empty_class_course), text(row(emptyList, 0), R.id.txtEmpty));

        for (int i = 1; i <= 12; i++) {
            newClass(i + "班", "课程" + i, null);
        }
        MainActivity main = start(MainActivity.class);
        IRecyclerView list = fragmentView(main, HomeFragment.class).findViewById(R.id.recyclerView);
        waitFor("first page", () -> rows(list) == 10);
        scrollToEnd(list);
        waitFor("second page", () -> rows(list) == 12);
        // Scrolling again at the end must not add rows, so the count stays at 12.
        scrollToEnd(list);
        assertEquals(12, rows(list));

        newClass("13班", "课程13", null);
        // Refreshing reloads from the first page, which is why 10 rows are expected here rather
        // than 13.
        list.setRefreshing(true);
        waitFor("refreshed first page", () -> rows(list) == 10);
        scrollToEnd(list);
        waitFor("all after refresh", () -> rows(list) == 13);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createPrivateClassWithCoverThenOpenIt() throws Exception {
        loginAsNewTeacher();
        // Storage is granted in advance so the gallery pick goes ahead without a permission
        // request.
        shadowOf(MyApp.getInstance2()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class);
        IRecyclerView list = fragmentView(main, HomeFragment.class).findViewById(R.id.recyclerView);
        // A single row here is the empty placeholder for the new teacher.
        waitFor("home list", () -> rows(list) == 1);
        click(fragmentView(main, HomeFragment.class).findViewById(R.id.imgRight));
        CreateClassCourseActivity create = follow(main, CreateClassCourseActivity.class);

        AutoCompleteTextView course = create.findViewById(R.id.edtTxtCourse);
        // The field takes focus before the text is set so the auto-complete can offer matches; the
        // first match for the prefix is expected to be the full course name.
        course.requestFocus();
        course.setText("高等");
        waitFor("course suggestions", () -> course.getAdapter() != null && course.getAdapter().getCount() > 0);
        assertEquals("高等数学", course.getAdapter().getItem(0));

        // Submitting the blank form checks validation order: the class name is reported first.
        click(create, R.id.btnCreate);
        waitForToast("请输入班级名称！");
        type(create, R.id.edtTxtClass, "软件1班");
        type(create, R.id.edtTxtCourse, "高等数学");
        type(create, R.id.edtTxtSchool, "理工大学");
        ((CheckBox) create.findViewById(R.id.chkBoxPublic)).setChecked(false);
        // With public unchecked the password row appears, and submitting without a password gives
        // the password toast.
        assertTrue(create.findViewById(R.id.lltPwd).isShown());
        click(create, R.id.btnCreate);
        waitForToast("请输入班课密码！");
        type(create, R.id.edtTxtPwd, "8866");

        click(create, R.id.imgIcon);
        clickText(latestDialog().getWindow().getDecorView(), create.getString(R.string.txt_pick_from_gallery));
        // No real picker runs: the activity started for a result is answered directly with a file
        // Uri of a generated 320×200 photo.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(320, 200))));
        click(create, R.id.btnCreate);
        // The create screen finishing is the sign that the create request succeeded.
        waitFor("created", create::isFinishing);

        CreateClassCourseSuccessActivity success = follow(create, CreateClassCourseSuccessActivity.class);
        // The success screen shows the class and course names joined by one space.
        assertEquals("软件1班 高等数学", text(success, R.id.txtClassName));
        assertTrue(text(success, R.id.txtNumber).startsWith("班课号："));
        waitFor("cover", () -> showsPhoto(success.findViewById(R.id.imgClassCourse)));
        // The home list, still open behind, reloads by itself. Waiting for a row with txtCourse
        // tells a class row apart from the empty placeholder.
        waitFor("new row on the home list", () -> list.getChildCount() > 2 && row(list, 0).findViewById(R.id.txtCourse) != null);
        assertEquals("软件1班", text(row(list, 0), R.id.txtClass));

        click(success, R.id.btnSubmit);
        ClassCourseDetailActivity detail = follow(success, ClassCourseDetailActivity.class);
        // Tab index 4 holds the class detail fragment.
        tab(detail, 4);
        View info = fragmentView(detail, ClassCourseDetailFragment.class);
        waitFor("details", () -> "理工大学".equals(text(info, R.id.txtSchool)));
        assertEquals("软件1班", text(info, R.id.txtClass));
        assertEquals("高等数学", text(info, R.id.txtCourse));
        assertEquals("私密", text(info, R.id.txtPublic));
        assertEquals("8866", text(info, R.id.txtPwd));
        // The number on the success screen must equal its prefix plus the id shown in the detail
        // tab.
        assertEquals(text(success, R.id.txtNumber), "班课号：" + text(info, R.id.txtId));
    }

    @Test
    public void createPublicClassWithoutCover() throws Exception {
        loginAsNewTeacher();
        CreateClassCourseActivity create = start(CreateClassCourseActivity.class);
        type(create, R.id.edtTxtClass, "7班");
        type(create, R.id.edtTxtCourse, "大学英语");
        click(create, R.id.btnCreate);
        waitForToast("请输入学校名称！");
        type(create, R.id.edtTxtSchool, "外国语学校");
        ((CheckBox) create.findViewById(R.id.chkBoxPublic)).setChecked(true);
        assertFalse(create.findViewById(R.id.lltPwd).isShown());
        click(create, R.id.btnCreate);
        waitFor("created", create::isFinishing);
        CreateClassCourseSuccessActivity success = follow(create, CreateClassCourseSuccessActivity.class);
        assertEquals("7班 大学英语", text(success, R.id.txtClassName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editClassKeepingTheCoverThenWithANewOne() throws Exception {
        loginAsNewTeacher();
        ClassCourseInfo course = newClass("2班", "线性代数", null);
        MainActivity main = start(MainActivity.class);
        IRecyclerView list = fragmentView(main, HomeFragment.class).findViewById(R.id.recyclerView);
        waitFor("home list", () -> list.getChildCount() > 2 && row(list, 0).findViewById(R.id.txtCourse) != null);
        click(row(list, 0));
        ClassCourseDetailActivity detail = follow(main, ClassCourseDetailActivity.class);
        tab(detail, 4);
        View info = fragmentView(detail, ClassCourseDetailFragment.class);
        // "公开" is expected because newClass was given no password, so the class is public; it also
        // shows the details have loaded.
        waitFor("details", () -> "公开".equals(text(info, R.id.txtPublic)));

        click(info.findViewById(R.id.btnEdit));
        EditClassCourseActivity edit = follow(detail, EditClassCourseActivity.class);
        // The edit form is prefilled from the current class, including the fixed school that
        // newClass sends.
        assertEquals("2班", text(edit, R.id.edtTxtClass));
        assertEquals("线性代数", text(edit, R.id.edtTxtCourse));
        assertEquals("实验中学", text(edit, R.id.edtTxtSchool));
        type(edit, R.id.edtTxtClass, "3班");
        type(edit, R.id.edtTxtSchool, "第二中学");
        click(edit, R.id.btnSubmit);
        waitFor("saved", edit::isFinishing);

        // The open detail tab and the home row must both show the edit without being reopened.
        waitFor("detail updated", () -> "3班".equals(text(info, R.id.txtClass)));
        assertEquals("第二中学", text(info, R.id.txtSchool));
        assertEquals("线性代数", text(info, R.id.txtCourse));
        waitFor("home row updated", () -> "3班".equals(text(row(list, 0), R.id.txtClass)));
        assertEquals("线性代数", text(row(list, 0), R.id.txtCourse));
        // coverOf reads the server's stored value, so this compares it with the cover returned at
        // creation.
        assertEquals(course.getCover(), coverOf(course));

        shadowOf(MyApp.getInstance2()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info.findViewById(R.id.btnEdit));
        EditClassCourseActivity again = follow(detail, EditClassCourseActivity.class);
        click(again, R.id.imgIcon);
        clickText(latestDialog().getWindow().getDecorView(), again.getString(R.string.txt_pick_from_gallery));
        Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(300, 300))));
        click(again, R.id.btnSubmit);
        waitFor("saved with the new cover", again::isFinishing);
        // A cover under the server's "files/" path shows the picked photo was uploaded rather than
        // left local.
        assertTrue(coverOf(course).startsWith(server.baseUrl() + "files/"));
        waitFor("new cover shown", () -> showsPhoto(info.findViewById(R.id.imgIcon)));
    }

    @Test
    public void closeThenDeleteClass() throws Exception {
        loginAsNewTeacher();
        newClass("4班", "概率论", null);
        MainActivity main = start(MainActivity.class);
        IRecyclerView list = fragmentView(main, HomeFragment.class).findViewById(R.id.recyclerView);
        waitFor("home list", () -> list.getChildCount() > 2 && row(list, 0).findViewById(R.id.txtCourse) != null);
        click(row(list, 0));
        ClassCourseDetailActivity detail = follow(main, ClassCourseDetailActivity.class);
        View resTab = fragmentView(detail, ResFragment.class);
        // The add button is visible while the class is open; this is the baseline for the hidden
        // check after closing.
        waitFor("resources tab", () -> resTab.findViewById(R.id.imgRight).isShown());
        tab(detail, 4);
        View info = fragmentView(detail, ClassCourseDetailFragment.class);
        waitFor("details", () -> "公开".equals(text(info, R.id.txtPublic)));

        click(info.findViewById(R.id.btnCtrl));
        // The latest shadowed alert dialog is the confirmation the click just opened.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.hint_close_class_course), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("closed", () -> detail.getString(R.string.txt_del).equals(text(info, R.id.btnCtrl)));
        assertFalse(resTab.findViewById(R.id.imgRight).isShown());

        click(info.findViewById(R.id.btnCtrl));
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.hint_del_class_course), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", detail::isFinishing);
        waitFor("gone from the home list", () -> row(list, 0).findViewById(R.id.txtEmpty) != null);
    }

    @Test
    public void membersPageCopyNumberAndRemoveOne() throws Exception {
        loginAsNewTeacher();
        ClassCourseInfo course = newClass("5班", "大学物理", "1234");
        ClassCourseDetailActivity detail = openDetail(this, course);
        tab(detail, 3);
        View members = fragmentView(detail, MemberFragment.class);
        IRecyclerView list = members.findViewById(R.id.recyclerView);
        // One row here is the invite row shown while the class has no members.
        waitFor("empty member list", () -> rows(list) == 1 && list.getChildCount() > 2);
        // The invite view is the first child inside the list row.
        View invite = ((ViewGroup) row(list, 0)).getChildAt(0);
        assertEquals("班课号：" + course.getClassCourseId() + "\n\n密码：1234", text(invite, R.id.txtNumber));
        click(invite.findViewById(R.id.txtNumber));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("【班课号：" + course.getClassCourseId() + "，密码：1234】", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        for (int i = 0; i < 22; i++) {
            // Students are joined directly on the test server, so the app only learns of them on
            // its next load.
            server.joinClass(course.getKeyId(), "学生" + i);
        }
        // The refresh is what makes the member list fetch the 22 new members.
        list.setRefreshing(true);
        waitFor("members", () -> "成员总数：22人".equals(text(members, R.id.txtMemberCount)));
        // Rows hold only the first page of 20, because the invite row is gone once members exist.
        assertEquals("the first 20, with no invite now that there are members", 20, rows(list));
        scrollToEnd(list);
        waitFor("second page", () -> rows(list) == 22);

        // Waits for row 0 to be a member row with a name, because the delete confirmation quotes
        // that name.
        waitFor("first member shown", () -> shownRow(list, 0) != null && row(list, 0).findViewById(R.id.txtName) != null);
        View firstRow = row(list, 0);
        String name = text(firstRow, R.id.txtName);
        click(firstRow.findViewById(R.id.imgDel));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除 " + name + " ？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("removed", () -> "成员总数：21人".equals(text(members, R.id.txtMemberCount)));
        assertEquals(21, rows(list));
    }

    /**
     * Reads the class back from the server by its key id and returns only the cover, so assertions
     * see the stored value rather than what a screen shows.
     */
    private static String coverOf(ClassCourseInfo course) {
        return MyApp.getInstance2().getApi().getCourseClass(course.getKeyId())
                .map(reply -> new Gson().fromJson(new JSONObject(reply).getString("data"), ClassCourseInfo.class).getCover()).blockingFirst();
    }

}
