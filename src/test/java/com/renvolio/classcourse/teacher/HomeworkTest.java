/*
 * Drives the teacher's homework screens under Robolectric: each test logs in a fresh teacher with
 * one class, seeds homework directly through the app's API with newHomework, then opens the class
 * detail's homework tab and works through its three status lists (0 not started, 1 going, 2
 * ended). The course field is written by teacherWithClass and read by newHomework, so
 * teacherWithClass has to run first in every test. UI actions such as starting, editing, ending,
 * deleting and marking are checked on the lists' rows. Several results are also read back from the
 * server through the same API to confirm they were stored.
 */
package com.renvolio.classcourse.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.google.gson.Gson;
import com.renvolio.classcourse.teacher.activity.AddWorkActivity;
import com.renvolio.classcourse.teacher.activity.AddWorkStepTwoActivity;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.InputActivity;
import com.renvolio.classcourse.teacher.activity.UpdateWorkActivity;
import com.renvolio.classcourse.teacher.activity.VideoPreviewCommonActivity;
import com.renvolio.classcourse.teacher.activity.WorkDetailActivity;
import com.renvolio.classcourse.teacher.activity.WorkDetailMemberActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.WorkInfo;
import com.renvolio.classcourse.teacher.fragment.WorkFragment;
import com.renvolio.classcourse.teacher.fragment.WorkListFragment;
import com.renvolio.classcourse.teacher.music.SelectMusicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The homework jobs (J31–J36): lists by status, creating homework with attachments uploaded to the
 * OSS stand-in, editing, starting, ending and deleting, the detail with submissions, and marking.
 */
public class HomeworkTest extends AppTestBase {

    /**
     * Null until teacherWithClass runs; newHomework dereferences it for the class and course ids,
     * so calling it earlier throws a NullPointerException.
     */
    ClassCourseInfo course;

    /**
     * Returns a file in the app's cache directory holding size zero bytes, replacing any file of
     * the same name; the try-with-resources closes the stream before the file is handed out, so
     * its length is final.
     */
    static File file(String name, int size) throws Exception {
        File file = new File(MyApp.getInstance2().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Moves the current time forward by days (Calendar.add rolls over month and year ends) and
     * formats it with minutes and seconds forced to zero, so 14:37 today with days 7 gives
     * 14:00:00 a week later.
     */
    static String deadline(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(calendar.getTime());
    }

    /** Homework made through the app's API; status "1" starts it now, "0" keeps it for later. */
    String newHomework(String name, String status, String files) throws Exception {
        // The score "100" and the "详情" prefix passed here are what the detail and edit screens
        // later show. The next-to-last argument is null for a started homework and "0" otherwise;
        // blockingFirst waits synchronously for the server reply.
        String reply = MyApp.getInstance2().getApi().dealWork(null, name, "100", "详情" + name, "要求" + name,
                course.getKeyId(), course.getCourseId(), deadline(7), status, MyApp.getInstance2().getUserInfo().getKeyId(),
                "1".equals(status) ? null : "0", null, files, "0").blockingFirst();
        // The reply's "data" member is parsed into WorkInfo, and only its key id is returned;
        // detailSubmissionsFiltersAndMarking uses that id to submit answers for students.
        return new Gson().fromJson(new JSONObject(reply).getString("data"), WorkInfo.class).getKeyId();
    }

    /**
     * Tab index 2 is the one that hosts WorkFragment, which list reads from.
     */
    ClassCourseDetailActivity homeworkTab() throws Exception {
        ClassCourseDetailActivity detail = ClassCourseTest.openDetail(this, course);
        tab(detail, 2);
        return detail;
    }

    /**
     * Maps status 0 and 1 to their radio buttons and every other value to the ended button. It
     * then returns the recycler view of the WorkListFragment, nested in WorkFragment, whose status
     * string matches; status 2 compares against "2". If no such child fragment exists, it fails
     * with an AssertionError.
     */
    static IRecyclerView list(ClassCourseDetailActivity detail, int status) {
        View work = fragmentView(detail, WorkFragment.class);
        // The button is clicked before the search, so the returned list is also the one selected
        // on screen; callers that hold an older reference re-select the tab this way.
        click(work.findViewById(status == 0 ? R.id.radioBtnUnBegin : status == 1 ? R.id.radioBtnGoing : R.id.radioBtnOver));
        for (android.support.v4.app.Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkFragment) {
                for (android.support.v4.app.Fragment sub : fragment.getChildFragmentManager().getFragments()) {
                    if (sub instanceof WorkListFragment && String.valueOf(status).equals(((WorkListFragment) sub).getStatus())) {
                        return sub.getView().findViewById(R.id.recyclerView);
                    }
                }
            }
        }
        // Reached when no child WorkListFragment reports the requested status.
        throw new AssertionError("no list " + status);
    }

    /**
     * Fresh teacher account, storage and camera permissions granted on the application, and a
     * class "1班" of course 高等数学 stored in course.
     */
    private void teacherWithClass() throws Exception {
        loginAsNewTeacher();
        shadowOf(MyApp.getInstance2()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        course = ClassCourseTest.newClass("1班", "高等数学", null);
    }

    /**
     * Starts from 22 not-started homework and 1 started one. It shows that the not-started list
     * loads 20 rows, loads the last 2 after scrolling to the end, and moves a homework between
     * lists when it is started.
     */
    @Test
    public void listByStatusPagesAndMovesItems() throws Exception {
        teacherWithClass();
        // The zero-padded names give 22 distinct titles, 作业01 to 作业22.
        for (int i = 1; i <= 22; i++) {
            newHomework(String.format("作业%02d", i), "0", null);
        }
        newHomework("进行中作业", "1", null);
        ClassCourseDetailActivity detail = homeworkTab();
        IRecyclerView notStarted = list(detail, 0);
        // 22 items but only 20 rows at first, so the remaining 2 can only come from the scroll to
        // the end.
        waitFor("first page", () -> rows(notStarted) == 20);
        scrollToEnd(notStarted);
        waitFor("second page", () -> rows(notStarted) == 22);
        IRecyclerView going = list(detail, 1);
        waitFor("started list", () -> "进行中作业".equals(rowText(going, 0, R.id.txtName)));

        // Switches back to the not-started tab; the earlier notStarted reference is reused rather
        // than looked up again.
        list(detail, 0);
        notStarted.scrollToPosition(0);
        waitFor("top", () -> rowText(notStarted, 0, R.id.txtName) != null);
        // The top row's title is captured first because the confirmation message quotes it.
        String first = rowText(notStarted, 0, R.id.txtName);
        click(row(notStarted, 0));
        clickText(latestDialog().getWindow().getDecorView(), detail.getString(R.string.txt_begin));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要开始 " + first + " 吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Starting one homework takes the not-started list from 22 to 21 rows and the going list
        // from 1 to 2.
        waitFor("moved out", () -> rows(notStarted) == 21);
        IRecyclerView goingAgain = list(detail, 1);
        waitFor("moved in", () -> rows(goingAgain) == 2);
    }


    /**
     * Opens the add-file chooser and taps the source entry. With a result, it takes the intent
     * that was started for a result and answers it with RESULT_OK and that result, then idles.
     * With null, the screen that source opens is left for the caller to drive.
     */
    private void pickFile(AddWorkActivity form, int source, Intent result) {
        click(form, R.id.txtAddFile);
        clickText(latestDialog().getWindow().getDecorView(), form.getString(source));
        if (result != null) {
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result);
            idle();
        }
    }

    /**
     * Index is the child position among the attachment rows currently laid out, not the adapter
     * position.
     */
    private static void fileMenu(AddWorkActivity form, int index, int entry) {
        RecyclerView files = form.findViewById(R.id.recyclerViewFile);
        click(files.getChildAt(index));
        clickText(latestDialog().getWindow().getDecorView(), form.getString(entry));
    }

    /**
     * Native graphics mode lets the generated photo decode as a real bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createHomeworkWithAttachments() throws Exception {
        teacherWithClass();
        // The two media files are registered with DeviceMedia before its provider is installed
        // under MediaStore's authority, so the audio and video pickers can find them.
        DeviceMedia.audio.add(file("课文朗读.mp3", 2000));
        DeviceMedia.video.add(file("实验演示.mp4", 3000));
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        ClassCourseDetailActivity detail = homeworkTab();
        IRecyclerView notStarted = list(detail, 0);
        // An empty not-started list is expected to count as one row.
        waitFor("empty list", () -> rows(notStarted) == 1);
        click(fragmentView(detail, WorkFragment.class).findViewById(R.id.imgRight));
        clickText(latestDialog().getWindow().getDecorView(), "新建作业");
        AddWorkActivity form = follow(detail, AddWorkActivity.class);

        // Each press of the top-right text meets the next missing field: title, then score, then
        // detail, then end time. The toasts come in that order.
        click(form.getRightTextView());
        waitForToast("请输入标题！");
        type(form, R.id.edtTxtTitle, "第一章练习");
        // A negative score is rejected with the same toast as a non-numeric one.
        type(form, R.id.edtTxtScore, "-5");
        click(form.getRightTextView());
        waitForToast("请输入有效的分数！");
        type(form, R.id.edtTxtScore, "100");
        click(form.getRightTextView());
        waitForToast("请输入作业详情！");
        input(form, R.id.rltDetail, "完成课后习题 1-10");
        input(form, R.id.rltDemand, "写出解题过程");
        assertEquals("写出解题过程", text(form, R.id.txtDemand));
        click(form.getRightTextView());
        waitForToast("请选择结束时间！");
        click(form, R.id.rltOverTime);
        // Opens the end-time picker and sets it a year ahead through ResourceTest.pickNextYear.
        ResourceTest.pickNextYear();

        // Attachments are added in the order photo, audio, video, which fixes their row indexes as
        // 0, 1 and 2 below.
        pickFile(form, R.string.txt_album, new Intent().setData(Uri.fromFile(photo(600, 400))));
        // Audio passes no result because it opens SelectMusicActivity; the first song in that list
        // is chosen by an item click at position 0.
        pickFile(form, R.string.txt_audio, null);
        SelectMusicActivity music = follow(form, SelectMusicActivity.class);
        android.widget.ListView songs = music.findViewById(R.id.listView);
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        idle();
        pickFile(form, R.string.txt_video, new Intent().setData(Uri.parse("content://media/external/video/media/0")));
        RecyclerView files = form.findViewById(R.id.recyclerViewFile);
        // About 600 ms of real time in 20 ms steps, draining the main looper after each, gives
        // background attachment work time to post its results.
        for (int i = 0; i < 30; i++) { Thread.sleep(20); idle(); }
        // Both the adapter count and the laid-out child count must be 3, so the getChildAt calls
        // below find views.
        waitFor("three attachments", () -> files.getAdapter().getItemCount() == 3 && files.getChildCount() == 3);
        // With three attachments the add button is hidden; after one is deleted it shows again.
        assertFalse("no more than three", form.findViewById(R.id.txtAddFile).isShown());
        assertEquals("课文朗读.mp3", text(files.getChildAt(1), R.id.txtName));

        // Viewing the audio row opens VideoPreviewCommonActivity, which gets a PlayInfo extra
        // keyed by that activity's simple name.
        fileMenu(form, 1, R.string.txt_look_up);
        VideoPreviewCommonActivity player = follow(form, VideoPreviewCommonActivity.class);
        assertEquals("课文朗读.mp3", ((com.renvolio.classcourse.teacher.bean.PlayInfo) player.getIntent()
                .getSerializableExtra("VideoPreviewCommonActivity")).getName());
        // The rename dialog takes only the base name; the extension is kept, so "演示视频" becomes
        // "演示视频.mp4".
        fileMenu(form, 2, R.string.txt_modify_filename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("演示视频");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("演示视频.mp4", text(files.getChildAt(2), R.id.txtName));
        fileMenu(form, 1, R.string.txt_del);
        waitFor("deleted", () -> files.getAdapter().getItemCount() == 2);
        assertTrue(form.findViewById(R.id.txtAddFile).isShown());

        ((android.widget.CheckBox) form.findViewById(R.id.chkBoxFormwork)).setChecked(true);
        // With the template box checked, the next step reports 2 selected attachments and refuses
        // to publish until a publish method is chosen.
        click(form.getRightTextView());
        AddWorkStepTwoActivity publish = awaitScreen(form, AddWorkStepTwoActivity.class);
        assertEquals("已选中2个附件", text(publish, R.id.txtSelectCount));
        click(publish.getRightTextView());
        waitForToast("请选择发布方式！");
        click(publish, R.id.rltHandPublish);
        click(publish.getRightTextView());
        waitForToast("发布成功！");
        // The creation form finishes once publishing succeeds, and the new homework appears at the
        // top of the not-started list.
        assertTrue(form.isFinishing());
        waitFor("listed", () -> "第一章练习".equals(rowText(notStarted, 0, R.id.txtName)));

        // Reads page 1 of the teacher's templates from the server to prove the checked box stored
        // one named after the homework.
        assertTrue("the generate-template box saved a template", MyApp.getInstance2().getApi()
                .getTemplateList(null, MyApp.getInstance2().getUserInfo().getKeyId(), 1).blockingFirst().contains("第一章练习"));
    }


    /**
     * Always acts on row 0. The title is read before the tap, so it stays available after the row
     * changes or leaves the list.
     */
    private String openMenu(IRecyclerView list, ClassCourseDetailActivity detail, int entry) {
        String name = rowText(list, 0, R.id.txtName);
        click(row(list, 0));
        clickText(latestDialog().getWindow().getDecorView(), detail.getString(entry));
        return name;
    }

    /**
     * Confirms the most recent AlertDialog and drains the main looper so the resulting request and
     * list refresh run.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Edits a not-started homework and republishes it with upload-and-publish, which moves it from
     * the not-started list to the going list.
     */
    @Test
    public void editNotStartedHomework() throws Exception {
        teacherWithClass();
        newHomework("周末作业", "0", null);
        ClassCourseDetailActivity detail = homeworkTab();
        IRecyclerView notStarted = list(detail, 0);
        waitFor("list", () -> "周末作业".equals(rowText(notStarted, 0, R.id.txtName)));
        openMenu(notStarted, detail, R.string.txt_edit);
        UpdateWorkActivity edit = follow(detail, UpdateWorkActivity.class);
        // The edit form fills in after it opens, so the other fields are checked only once the
        // title has arrived.
        waitFor("loaded", () -> "周末作业".equals(text(edit, R.id.edtTxtTitle)));
        assertEquals("详情周末作业", text(edit, R.id.txtDetail));
        assertEquals("100", text(edit, R.id.edtTxtScore));
        assertEquals("高等数学", text(edit, R.id.txtCourse));
        // A non-numeric score gives the same invalid-score toast as the creation form.
        type(edit, R.id.edtTxtScore, "abc");
        click(edit.getRightTextView());
        waitForToast("请输入有效的分数！");
        type(edit, R.id.edtTxtTitle, "周末作业（修订）");
        type(edit, R.id.edtTxtScore, "50");
        click(edit.getRightTextView());
        AddWorkStepTwoActivity publish = awaitScreen(edit, AddWorkStepTwoActivity.class);
        click(publish, R.id.rltUploadAndPublish);
        click(publish.getRightTextView());
        waitForToast("发布成功！");
        IRecyclerView going = list(detail, 1);
        waitFor("started now", () -> "周末作业（修订）".equals(rowText(going, 0, R.id.txtName)));
        // The not-started list has no first title left once its only homework has moved.
        waitFor("gone from not started", () -> rowText(notStarted, 0, R.id.txtName) == null);
    }

    /**
     * A started homework is ended, which moves it to the ended list, and then deleted. The last
     * check asks the server's status "2" list, page 1, to prove the deletion.
     */
    @Test
    public void endThenDeleteHomework() throws Exception {
        teacherWithClass();
        newHomework("随堂测验", "1", null);
        ClassCourseDetailActivity detail = homeworkTab();
        IRecyclerView going = list(detail, 1);
        waitFor("started list", () -> "随堂测验".equals(rowText(going, 0, R.id.txtName)));
        openMenu(going, detail, R.string.txt_end);
        // The confirmation quotes the homework's title between the fixed words.
        assertEquals("确定要结束 随堂测验 吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("ended", () -> rowText(going, 0, R.id.txtName) == null);
        IRecyclerView ended = list(detail, 2);
        waitFor("ended list", () -> "随堂测验".equals(rowText(ended, 0, R.id.txtName)));
        openMenu(ended, detail, R.string.txt_del);
        confirm();
        waitFor("deleted", () -> rowText(ended, 0, R.id.txtName) == null);
        assertFalse(MyApp.getInstance2().getApi().getHomeworkList(course.getKeyId(),
                MyApp.getInstance2().getUserInfo().getKeyId(), "2", 1).blockingFirst().contains("随堂测验"));
    }

    /**
     * Four students join but only three submit, so 刘洋 is the one left for the not-submitted
     * filter. The homework carries one image attachment served by the test server, which is opened
     * at the end.
     */
    @Test
    public void detailSubmissionsFiltersAndMarking() throws Exception {
        teacherWithClass();
        String files = "[{\"name\":\"示意图.png\",\"url\":\"" + server.baseUrl() + "seed/files/130102.png\"}]";
        String homework = newHomework("函数练习", "1", files);
        for (String student : new String[]{"张伟", "王芳", "李娜", "刘洋"}) {
            server.joinClass(course.getKeyId(), student);
        }
        server.submitHomework(homework, "张伟", "第一份答案", Collections.emptyList());
        server.submitHomework(homework, "王芳", "第二份答案", Collections.emptyList());
        server.submitHomework(homework, "李娜", "第三份答案", Collections.emptyList());
        ClassCourseDetailActivity detail = homeworkTab();
        IRecyclerView going = list(detail, 1);
        waitFor("started list", () -> "函数练习".equals(rowText(going, 0, R.id.txtName)));
        openMenu(going, detail, R.string.txt_look_up);
        WorkDetailActivity work = follow(detail, WorkDetailActivity.class);
        IRecyclerView submissions = work.findViewById(R.id.recyclerView);
        waitFor("header", () -> work.findViewById(R.id.txtHeaderTitle) != null && "函数练习".equals(text(work, R.id.txtHeaderTitle)));
        assertEquals("分数：100分", text(work, R.id.txtScore));
        assertEquals("详情函数练习", text(work, R.id.txtDetailContent));
        // Submissions start newest first, so 李娜, who submitted last, is on top; the time filter
        // flips the order on each tap.
        waitFor("submissions, newest first", () -> "李娜".equals(rowText(submissions, 0, R.id.txtName)));
        assertEquals(3, rows(submissions));

        View filters = work.findViewById(R.id.viewHeaderFilterCtrl);
        click(filters.findViewById(R.id.lltTime));
        waitFor("oldest first", () -> "张伟".equals(rowText(submissions, 0, R.id.txtName)));
        click(filters.findViewById(R.id.lltTime));
        waitFor("flipped", () -> "李娜".equals(rowText(submissions, 0, R.id.txtName)));
        // The not-submitted filter lists only the one student who did not submit.
        click(filters.findViewById(R.id.txtUnSubmit));
        waitFor("not submitted", () -> rows(submissions) == 1 && "刘洋".equals(rowText(submissions, 0, R.id.txtName)));

        // The score filter brings back the 3 submitters; whoever is on top is marked.
        click(filters.findViewById(R.id.lltScore));
        waitFor("by score", () -> rows(submissions) == 3 && rowText(submissions, 0, R.id.txtScore) != null);
        String student = rowText(submissions, 0, R.id.txtName);
        click(row(submissions, 0));
        WorkDetailMemberActivity member = follow(work, WorkDetailMemberActivity.class);
        assertEquals("分数：未评分", text(member, R.id.txtScore));
        // Scores are tried in order: "abc" fails as non-numeric, and "150" fails because it is
        // above the total of 100. "88" is accepted and closes the member screen, so it must stay
        // last.
        for (String score : new String[]{"abc", "150", "88"}) {
            click(member, R.id.txtScoring);
            android.app.Dialog dialog = latestDialog();
            ((EditText) dialog.getWindow().findViewById(R.id.edtScore)).setText(score);
            click(dialog.getWindow().findViewById(R.id.txtSubmit));
            if (!score.equals("88")) {
                waitForToast(score.equals("abc") ? "请正确输入分数！" : "分数不能大于总分！");
            }
        }
        waitFor("marked", member::isFinishing);
        // Row order after marking is not fixed, so the three rows are searched for the marked
        // student.
        for (int i = 0; i < 3; i++) {
            if (student.equals(rowText(submissions, i, R.id.txtName))) {
                assertEquals("88分", rowText(submissions, i, R.id.txtScore));
            }
        }

        // The first attachment row opens the image previewer.
        click(((RecyclerView) work.findViewById(R.id.recyclerViewFile)).getChildAt(0));
        follow(work, cc.shinichi.library.view.ImagePreviewActivity.class);
    }
}
