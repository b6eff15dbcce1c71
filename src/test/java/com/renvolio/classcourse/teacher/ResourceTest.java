/*
 * Drives the class resource screens for a teacher whose new class already holds three imported
 * store resources. Two, in the first chapter group, are published and one, in the second, is not.
 * groups, openGroup, resourceRow and menu walk the path from the group list to a resource row and
 * its menu. The tests then check viewing, check-ins, editing, publishing, deleting, photo upload,
 * importing and the upload-from-PC address. course is written by classWithResources and read by
 * the tests that add students.
 */
package com.renvolio.classcourse.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.aspsine.irecyclerview.IRecyclerView;
import com.renvolio.classcourse.teacher.activity.AddPicActivity;
import com.renvolio.classcourse.teacher.activity.AddResStepOneActivity;
import com.renvolio.classcourse.teacher.activity.AddResStepTwoActivity;
import com.renvolio.classcourse.teacher.activity.ChooseGroupActivity;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.EditResActivity;
import com.renvolio.classcourse.teacher.activity.InputStudyPointActivity;
import com.renvolio.classcourse.teacher.activity.PCUploadActivity;
import com.renvolio.classcourse.teacher.activity.ResDetailActivity;
import com.renvolio.classcourse.teacher.activity.ResListActivity;
import com.renvolio.classcourse.teacher.activity.ResMemberListActivity;
import com.renvolio.classcourse.teacher.activity.SearchCourseActivity;
import com.renvolio.classcourse.teacher.activity.SearchResActivity;
import com.renvolio.classcourse.teacher.activity.VideoPreviewActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.fragment.ResFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import cc.shinichi.library.view.ImagePreviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class resource jobs (J16–J25): groups, resources and their menu, viewing and opening files,
 * check-ins, editing, publishing, deleting, uploading a photo, importing from the course store and
 * the upload-from-PC page.
 */
public class ResourceTest extends AppTestBase {

    /**
     * Set by classWithResources; the check-in test reads its key id to add students to the class.
     */
    private ClassCourseInfo course;

    /** A class of the catalogue course 高等数学 with three resources imported from its store. */
    private ClassCourseDetailActivity classWithResources() throws Exception {
        // The first import call ends up as published resources and the second, which passes an
        // extra "0", as an unpublished one; the menu test depends on this split.
        loginAsNewTeacher();
        course = ClassCourseTest.newClass("1班", "高等数学", null);
        MyApp.getInstance2().getApi().importRes(course.getKeyId(), Arrays.asList(110101L, 110103L), "1").blockingFirst();
        MyApp.getInstance2().getApi().importRes(course.getKeyId(), Arrays.asList(110201L), "0", "0").blockingFirst();
        return ClassCourseTest.openDetail(this, course);
    }

    /**
     * A row counts as a group only once its resource-count view exists, so an empty or loading row
     * does not satisfy the wait.
     */
    private IRecyclerView groups(ClassCourseDetailActivity detail) {
        IRecyclerView list = fragmentView(detail, ResFragment.class).findViewById(R.id.recyclerView);
        waitFor("groups", () -> rows(list) > 0 && row(list, 0) != null && row(list, 0).findViewById(R.id.txtResCount) != null);
        return list;
    }

    /**
     * Searches the group rows by exact title, opens the first match and waits until its first
     * resource row has a name. It fails with an AssertionError if no group matches.
     */
    private ResListActivity openGroup(ClassCourseDetailActivity detail, String name) {
        IRecyclerView list = groups(detail);
        for (int i = 0; i < rows(list); i++) {
            if (name.equals(text(row(list, i), R.id.txtName))) {
                click(row(list, i));
                ResListActivity resList = follow(detail, ResListActivity.class);
                IRecyclerView resources = resList.findViewById(R.id.recyclerView);
                waitFor("resources", () -> row(resources, 0) != null && row(resources, 0).findViewById(R.id.txtName) != null);
                return resList;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /**
     * Only rows counted at the time are searched; a missing title fails immediately rather than
     * waiting.
     */
    private static View resourceRow(ResListActivity resList, String name) {
        IRecyclerView list = resList.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows(list); i++) {
            if (name.equals(text(row(list, i), R.id.txtName))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no resource " + name);
    }

    /** Taps the resource and then the menu entry. */
    private static void menu(ResListActivity resList, String resource, int entry) {
        // Relies on latestDialog being the menu this tap opened, so an earlier menu must be
        // dismissed first.
        click(resourceRow(resList, resource));
        clickText(latestDialog().getWindow().getDecorView(), resList.getString(entry));
    }

    @Test
    public void groupsAndResourcesWithTheirMenu() throws Exception {
        ClassCourseDetailActivity detail = classWithResources();
        IRecyclerView list = groups(detail);
        // Two groups, first chapter first, with a count of 2 in the first.
        assertEquals(2, rows(list));
        assertEquals("第一章 函数与极限", text(row(list, 0), R.id.txtName));
        assertEquals(detail.getString(R.string.txt_res_count, 2), text(row(list, 0), R.id.txtResCount));

        ResListActivity chapterTwo = openGroup(detail, "第二章 导数与微分");
        View row = resourceRow(chapterTwo, "2.1 导数概念");
        // The unpublished resource's menu offers view, edit, publish and delete; a published one
        // lacks publish.
        assertEquals(chapterTwo.getString(R.string.txt_un_publish), text(row, R.id.txtStatus));
        click(row);
        Dialog menu = latestDialog();
        for (int entry : new int[]{R.string.txt_look_up, R.string.txt_edit, R.string.txt_publish, R.string.txt_del}) {
            clickableText(menu, chapterTwo.getString(entry));
        }
        // The menu is dismissed so the next latestDialog call returns the published resource's
        // menu.
        menu.dismiss();
        ResListActivity chapterOne = openGroup(detail, "第一章 函数与极限");
        click(resourceRow(chapterOne, "1.3 函数的极限"));
        assertFalse("published resources have no publish entry",
                hasText(latestDialog().getWindow().getDecorView(), chapterOne.getString(R.string.txt_publish)));
    }

    /**
     * Only asserts that the text appears in the dialog; nothing is clicked.
     */
    private static void clickableText(Dialog dialog, String text) {
        assertTrue("menu lacks " + text, hasText(dialog.getWindow().getDecorView(), text));
    }

    @Test
    public void viewResourceOpenItAndSeeCheckIns() throws Exception {
        ClassCourseDetailActivity detail = classWithResources();
        // Two students join, so the unchecked count reads 2人 while the checked count is 0人.
        server.joinClass(course.getKeyId(), "张伟");
        server.joinClass(course.getKeyId(), "王芳");
        ResListActivity resList = openGroup(detail, "第一章 函数与极限");
        menu(resList, "1.3 函数的极限", R.string.txt_look_up);
        ResDetailActivity video = follow(resList, ResDetailActivity.class);
        waitFor("detail", () -> "0人".equals(text(video, R.id.txtCheckNum)));
        assertEquals("第一章 函数与极限", text(video, R.id.txtGroupName));
        assertEquals("2人", text(video, R.id.txtUnCheckNum));
        click(video, R.id.btnLookUp);
        back(follow(video, VideoPreviewActivity.class));
        back(video);

        menu(resList, "1.1 映射与函数", R.string.txt_look_up);
        ResDetailActivity pdf = follow(resList, ResDetailActivity.class);
        waitFor("detail", () -> "1.1 映射与函数".equals(text(pdf, R.id.txtName)));
        // The class resource id comes from the serializable ResInfo extra the detail screen was
        // opened with, keyed by its simple name.
        String classResourceId = ((com.renvolio.classcourse.teacher.bean.ResInfo) pdf.getIntent().getSerializableExtra("ResDetailActivity")).getKeyId();
        // The check-in is stored on the server after the screen has loaded, so the count changes
        // only after the reload event below.
        server.checkIn(classResourceId, "张伟");
        click(pdf, R.id.btnLookUp);
        // The file is downloaded before a view intent starts; peek leaves the intent in place, so
        // the following get returns the same one.
        waitFor("downloaded and opened", () -> {
            Intent opened = shadowOf(pdf).peekNextStartedActivity();
            return opened != null && Intent.ACTION_VIEW.equals(opened.getAction());
        });
        Intent opened = shadowOf(pdf).getNextStartedActivity();
        assertEquals("application/pdf", opened.getType());
        // The opened intent carries a PDF MIME type and points at a non-empty downloaded file.
        assertTrue(new java.io.File(opened.getData().getPath()).length() > 0);

        // Posts app event 1013, after which the checked count is expected to read 1人.
        EventBusPost.reload(1013);
        waitFor("check-in counted", () -> "1人".equals(text(pdf, R.id.txtCheckNum)));
        click(pdf, R.id.rltChecked);
        ResMemberListActivity checked = follow(pdf, ResMemberListActivity.class);
        IRecyclerView names = checked.findViewById(R.id.recyclerView);
        waitFor("checked in", () -> row(names, 0) != null && row(names, 0).findViewById(R.id.txtName) != null);
        // The checked list holds only 张伟, and the unchecked list starts with 王芳.
        assertEquals(1, rows(names));
        assertEquals("张伟", text(row(names, 0), R.id.txtName));
        click(pdf, R.id.rltUnCheck);
        ResMemberListActivity unchecked = follow(pdf, ResMemberListActivity.class);
        IRecyclerView others = unchecked.findViewById(R.id.recyclerView);
        waitFor("not checked in", () -> row(others, 0) != null && row(others, 0).findViewById(R.id.txtName) != null);
        assertEquals("王芳", text(row(others, 0), R.id.txtName));
    }

    /** Lets a test post an app event, as another screen would. */
    static class EventBusPost {
        /**
         * Posts on the default EventBus and drains the main looper so main-thread subscribers run
         * before the caller checks the screen.
         */
        static void reload(int event) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new com.renvolio.classcourse.teacher.common.CommonEvent(event));
            idle();
        }
    }

    /** Picks a time a year ahead in the open time picker and confirms it. */
    static void pickNextYear() {
        // The first NumberPicker found depth-first is taken as the year column; adding 1 and
        // pressing 确定 sets the same date a year later.
        Dialog picker = latestDialog();
        NumberPicker year = findPicker(picker.getWindow().getDecorView());
        year.setValue(year.getValue() + 1);
        clickText(picker.getWindow().getDecorView(), "确定");
    }

    /**
     * Pre-order depth-first search that returns the first NumberPicker, or null when the tree
     * holds none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Edits an unpublished resource's name, moves it into a new group typed on the choose screen,
     * adds a study point and sets a timed publish. Reopening the editor shows all of these.
     */
    @Test
    public void editResourceNameGroupStudyPointAndTimedPublish() throws Exception {
        ClassCourseDetailActivity detail = classWithResources();
        ResListActivity resList = openGroup(detail, "第二章 导数与微分");
        menu(resList, "2.1 导数概念", R.string.txt_edit);
        EditResActivity edit = follow(resList, EditResActivity.class);
        assertEquals("2.1 导数概念", text(edit, R.id.edtTitleName));
        // An empty name is rejected; the new name is typed before the other fields because the
        // save at the end needs it.
        type(edit, R.id.edtTitleName, "");
        click(edit.getRightTextView());
        waitForToast(edit.getString(R.string.error_empty_res_name));
        type(edit, R.id.edtTitleName, "导数的定义");

        click(edit, R.id.rltGroupName);
        ChooseGroupActivity choose = follow(edit, ChooseGroupActivity.class);
        IRecyclerView groupList = choose.findViewById(R.id.recyclerView);
        waitFor("groups to choose", () -> rows(groupList) == 2);
        // Saving with no group name typed is rejected, while a typed name becomes the resource's
        // group.
        click(choose.getRightTextView());
        waitForToast("请输入分组名称！");
        type(choose, R.id.edtName, "重点");
        click(choose.getRightTextView());
        assertEquals("重点", text(edit, R.id.txtGroupName));

        click(edit, R.id.rltStudyPoint);
        InputStudyPointActivity point = follow(edit, InputStudyPointActivity.class);
        click(point.getRightTextView());
        waitForToast("请输入学习要点！");
        type(point, R.id.edtInput, "理解导数的几何意义");
        click(point.getRightTextView());
        assertEquals("理解导数的几何意义", text(edit, R.id.txtStudyPoint));

        // Choosing timed publish without a time is rejected until one is picked.
        click(edit, R.id.rltTimeUpload);
        click(edit.getRightTextView());
        waitForToast("请选择发布时间！");
        click(edit, R.id.rltPublishTime);
        pickNextYear();
        // The picker's formatted time is kept so it can be compared after reopening the editor.
        String picked = text(edit, R.id.txtPublishTime);
        click(edit.getRightTextView());
        waitFor("saved", edit::isFinishing);

        IRecyclerView list = groups(detail);
        // The new group makes three groups in the list.
        waitFor("new group listed", () -> rows(list) == 3);
        ResListActivity important = openGroup(detail, "重点");
        View row = resourceRow(important, "导数的定义");
        // A timed publish leaves the resource unpublished for now.
        assertEquals(important.getString(R.string.txt_un_publish), text(row, R.id.txtStatus));
        menu(important, "导数的定义", R.string.txt_edit);
        EditResActivity again = follow(important, EditResActivity.class);
        assertEquals("重点", text(again, R.id.txtGroupName));
        assertEquals("理解导数的几何意义", text(again, R.id.txtStudyPoint));
        assertEquals(picked, text(again, R.id.txtPublishTime));
    }

    /**
     * Publishing flips the row's status in place. Deleting the second chapter's only resource
     * leaves one row with no name view, and that group's count drops to 0.
     */
    @Test
    public void publishThenDeleteResource() throws Exception {
        ClassCourseDetailActivity detail = classWithResources();
        ResListActivity resList = openGroup(detail, "第二章 导数与微分");
        menu(resList, "2.1 导数概念", R.string.txt_publish);
        waitFor("published", () -> resList.getString(R.string.txt_published)
                .equals(text(resourceRow(resList, "2.1 导数概念"), R.id.txtStatus)));

        menu(resList, "2.1 导数概念", R.string.txt_del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除（2.1 导数概念）吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IRecyclerView list = resList.findViewById(R.id.recyclerView);
        waitFor("deleted", () -> row(list, 0) != null && row(list, 0).findViewById(R.id.txtName) == null);
        IRecyclerView groupList = groups(detail);
        // Row index 1 is the second chapter group, the one that owned the deleted resource.
        waitFor("group list reloaded", () -> detail.getString(R.string.txt_res_count, 0).equals(text(row(groupList, 1), R.id.txtResCount)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadPhotoAsResourceThenPreviewIt() throws Exception {
        // Native graphics mode is needed so the 1600 by 1200 photo can be decoded and later shown
        // in the previewer.
        ClassCourseDetailActivity detail = classWithResources();
        shadowOf(MyApp.getInstance2()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        groups(detail);
        click(fragmentView(detail, ResFragment.class).findViewById(R.id.imgRight));
        click(latestDialog().getWindow().findViewById(R.id.lltAddPic));
        clickText(latestDialog().getWindow().getDecorView(), detail.getString(R.string.txt_pick_from_gallery));
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Answers the gallery pick with a file URI, after which AddPicActivity opens with a file
        // name ending in .jpg as the title.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(1600, 1200))));
        AddPicActivity addPic = follow(detail, AddPicActivity.class);
        assertTrue(text(addPic, R.id.edtTitleName).endsWith(".jpg"));
        type(addPic, R.id.edtTitleName, "板书照片");
        click(addPic.getRightTextView());
        // A named photo without a group is refused; then an existing group is picked and a publish
        // method is required.
        waitForToast(addPic.getString(R.string.error_empty_group));

        click(addPic, R.id.rltGroupName);
        ChooseGroupActivity choose = follow(addPic, ChooseGroupActivity.class);
        IRecyclerView groupList = choose.findViewById(R.id.recyclerView);
        waitFor("groups to choose", () -> rows(groupList) == 2 && row(groupList, 0) != null);
        click(row(groupList, 0));
        assertEquals("第一章 函数与极限", text(addPic, R.id.txtGroupName));
        click(addPic.getRightTextView());
        waitForToast("请选择发布方式！");
        click(addPic, R.id.rltUploadAndPublish);
        click(addPic.getRightTextView());
        waitFor("uploaded", addPic::isFinishing);

        IRecyclerView list = groups(detail);
        // The upload raises the first group's count from 2 to 3.
        waitFor("count updated", () -> detail.getString(R.string.txt_res_count, 3).equals(text(row(list, 0), R.id.txtResCount)));
        ResListActivity resList = openGroup(detail, "第一章 函数与极限");
        menu(resList, "板书照片", R.string.txt_look_up);
        ResDetailActivity photoDetail = follow(resList, ResDetailActivity.class);
        waitFor("detail", () -> "板书照片".equals(text(photoDetail, R.id.txtName)));
        click(photoDetail, R.id.btnLookUp);
        ImagePreviewActivity preview = follow(photoDetail, ImagePreviewActivity.class);
        waitFor("photo shown", () -> showsPhoto(firstImage(preview.getWindow().getDecorView())));
    }

    /**
     * Pre-order depth-first search returning the first ImageView, or null if there is none.
     */
    private static android.widget.ImageView firstImage(View view) {
        if (view instanceof android.widget.ImageView) {
            return (android.widget.ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void importFromCourseStore() throws Exception {
        ClassCourseDetailActivity detail = classWithResources();
        groups(detail);
        click(fragmentView(detail, ResFragment.class).findViewById(R.id.imgRight));
        click(latestDialog().getWindow().findViewById(R.id.lltAddRes));
        AddResStepOneActivity store = follow(detail, AddResStepOneActivity.class);
        android.support.v7.widget.RecyclerView list = store.findViewById(R.id.recyclerView);
        waitFor("store", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // 3 groups: header + 3 + more, header + 3 + more, header + 2
        assertEquals(13, list.getAdapter().getItemCount());
        click(store.getRightTextView());
        waitForToast("请先选择资源！");

        // Child 4 is the first group's more entry, after its header and three items.
        click(list.getChildAt(4));
        SearchResActivity more = follow(store, SearchResActivity.class);
        IRecyclerView moreList = more.findViewById(R.id.recyclerView);
        // The full group holds 5 rows. Selecting the fifth and then searching 极限, which leaves 3
        // rows, and confirming adds one item to the store: 13 becomes 14.
        waitFor("whole group", () -> rows(moreList) == 5 && row(moreList, 4) != null);
        click(row(moreList, 4));
        type(more, R.id.edtSearch, "极限");
        ((android.widget.EditText) more.findViewById(R.id.edtSearch)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor("search result", () -> rows(moreList) == 3 && row(moreList, 2) != null);
        click(more.getRightTextView());
        waitFor("more merged", () -> list.getAdapter().getItemCount() == 14);

        click(store, R.id.rltCourse);
        SearchCourseActivity courses = follow(store, SearchCourseActivity.class);
        IRecyclerView courseList = courses.findViewById(R.id.recyclerView);
        waitFor("courses", () -> rows(courseList) > 0 && row(courseList, 0) != null);
        type(courses, R.id.edtSearch, "计算机");
        ((android.widget.EditText) courses.findViewById(R.id.edtSearch)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor("search result", () -> rows(courseList) == 1 && row(courseList, 0) != null
                && "计算机基础".equals(text(row(courseList, 0), R.id.txtName)));
        click(row(courseList, 0));
        // Choosing the other course replaces the store list with that course's 15 entries.
        waitFor("other course", () -> "计算机基础".equals(text(store, R.id.txtCourse)) && list.getAdapter().getItemCount() == 15);
        // Children 1 and 2 are the first two items under the first header.
        click(list.getChildAt(1));
        click(list.getChildAt(2));
        click(store.getRightTextView());
        AddResStepTwoActivity publish = follow(store, AddResStepTwoActivity.class);
        click(publish, R.id.rltUploadAndPublish);
        click(publish.getRightTextView());
        waitFor("imported", publish::isFinishing);
        // Publishing closes both import screens. The imported group appears as a third group, and
        // with upload-and-publish chosen its resources are already published.
        assertTrue(store.isFinishing());
        IRecyclerView groupList = groups(detail);
        waitFor("new group", () -> rows(groupList) == 3);
        ResListActivity imported = openGroup(detail, "计算机概述");
        assertEquals(imported.getString(R.string.txt_published), text(resourceRow(imported, "计算机发展史"), R.id.txtStatus));
        resourceRow(imported, "冯·诺依曼结构图");
    }

    @Test
    public void uploadFromPcShowsTheAddress() throws Exception {
        ClassCourseDetailActivity detail = classWithResources();
        groups(detail);
        click(fragmentView(detail, ResFragment.class).findViewById(R.id.imgRight));
        click(latestDialog().getWindow().findViewById(R.id.lltAddPC));
        PCUploadActivity pc = follow(detail, PCUploadActivity.class);
        // The PC upload page shows an address on the test server's base URL.
        waitFor("address", () -> text(pc, R.id.txtUrl).startsWith(server.baseUrl()));
    }
}
