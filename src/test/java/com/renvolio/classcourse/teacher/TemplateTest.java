/*
 * Drives the teacher app's homework template screens end to end under Robolectric, with assertions
 * on list rows, toasts and finishing activities. Templates and classes are first created through
 * the app's API client, blocking on each call. The tests then walk the UI: the course picker, the
 * add/edit form, the three-step publish flow, and import from a class's work tab. The helpers
 * chooseCourse and publishNow are shared between tests. Each test starts with loginAsNewTeacher,
 * and the exact row counts it asserts assume that teacher begins with no templates or classes.
 */
package com.renvolio.classcourse.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.renvolio.classcourse.teacher.activity.AddTemplateActivity;
import com.renvolio.classcourse.teacher.activity.ChooseCourseActivity;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.InputActivity;
import com.renvolio.classcourse.teacher.activity.MusicPreviewActivity;
import com.renvolio.classcourse.teacher.activity.PublishTemplateStepOneActivity;
import com.renvolio.classcourse.teacher.activity.PublishTemplateStepThreeActivity;
import com.renvolio.classcourse.teacher.activity.PublishTemplateStepTwoActivity;
import com.renvolio.classcourse.teacher.activity.TemplateListActivity;
import com.renvolio.classcourse.teacher.activity.VideoPreviewActivity;
import com.renvolio.classcourse.teacher.activity.VideoPreviewCommonActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.bean.SongInfo;
import com.renvolio.classcourse.teacher.fragment.WorkFragment;
import com.renvolio.classcourse.teacher.view.SampleControlVideo;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The homework template jobs (J37–J41) and the preview screens.
 */
public class TemplateTest extends AppTestBase {

    /**
     * Creates a template with score "20", detail "详情"+name and demand "要求"+name, which is where
     * the later "20分" and "要求导数模板" expectations come from. blockingFirst makes sure the server
     * holds the template before any screen loads.
     */
    private void newTemplate(String name, String courseId) {
        MyApp.getInstance2().getApi().dealTemplate(null, MyApp.getInstance2().getUserInfo().getKeyId(), name, "20",
                "详情" + name, "要求" + name, courseId, null).blockingFirst();
    }

    private IRecyclerView templates(TemplateListActivity screen, int count) {
        IRecyclerView list = screen.findViewById(R.id.recyclerView);
        // The title check matters because an empty list also shows one row, with no txtTitle.
        // Without it, a count of 1 could match the empty state.
        waitFor(count + " templates", () -> rows(list) == count && rowText(list, 0, R.id.txtTitle) != null);
        return list;
    }

    /**
     * Clicking a row opens its action dialog. The entry is then found by its string resource text
     * in the newest dialog.
     */
    private void menu(TemplateListActivity screen, IRecyclerView list, int i, int entry) {
        click(shownRow(list, i));
        clickText(latestDialog().getWindow().getDecorView(), screen.getString(entry));
    }


    private void chooseCourse(Activity from, String search, String course) {
        ChooseCourseActivity choose = follow(from, ChooseCourseActivity.class);
        IRecyclerView courses = choose.findViewById(R.id.recyclerView);
        // Waiting for more than one course before typing means the later single-row result shows
        // the search filtered the list, not that the list was still loading.
        waitFor("courses", () -> rows(courses) > 1);
        ((EditText) choose.findViewById(R.id.edtSearch)).setText(search);
        waitFor("search as you type", () -> rows(courses) == 1 && course.equals(rowText(courses, 0, R.id.txtName)));
        click(row(courses, 0));
    }

    @Test
    public void listTemplatesPagedAndFilteredByCourse() throws Exception {
        loginAsNewTeacher();
        // %02d gives names 数学模板01 to 数学模板21. With the English one that makes 22 templates: the
        // first page shows 20 and scrolling to the end loads the other 2.
        for (int i = 1; i <= 21; i++) {
            newTemplate(String.format("数学模板%02d", i), "101");
        }
        newTemplate("英语模板", "102");
        TemplateListActivity screen = start(TemplateListActivity.class);
        IRecyclerView list = templates(screen, 20);
        assertEquals("20分", rowText(list, 0, R.id.txtScore));
        scrollToEnd(list);
        waitFor("second page", () -> rows(list) == 22);

        click(screen, R.id.rltCourse);
        // Picking 大学英语 narrows the list to the one template created with course "102".
        chooseCourse(screen, "英语", "大学英语");
        waitFor("filtered", () -> rows(list) == 1 && "英语模板".equals(rowText(list, 0, R.id.txtTitle)));
        assertEquals("大学英语", text(screen, R.id.txtCourse));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createEditAndDeleteTemplate() throws Exception {
        loginAsNewTeacher();
        shadowOf(MyApp.getInstance2()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TemplateListActivity screen = start(TemplateListActivity.class);
        IRecyclerView list = screen.findViewById(R.id.recyclerView);
        // The empty state counts as one row. This is why the delete check below looks for a
        // missing title rather than a row count.
        waitFor("empty list", () -> rows(list) == 1);
        click(screen.getRightButton());
        AddTemplateActivity form = follow(screen, AddTemplateActivity.class);
        // Each save attempt shows the toast of the first failing check, so the fields are filled
        // in the order title, score, course.
        click(form.getRightTextView());
        waitForToast("请输入标题！");
        type(form, R.id.edtTxtTitle, "极限练习");
        input(form, R.id.rltDetail, "求下列极限");
        input(form, R.id.rltDemand, "写出过程");
        // 12.5 is rejected because the score must be a positive integer. The retry with 30 gets
        // past that check to the missing-course one.
        type(form, R.id.edtTxtScore, "12.5");
        click(form.getRightTextView());
        waitForToast("请正确输入正整数的分数！");
        type(form, R.id.edtTxtScore, "30");
        click(form.getRightTextView());
        waitForToast("请选择课程！");
        click(form, R.id.rltCourse);
        chooseCourse(form, "高等", "高等数学");
        assertEquals("高等数学", text(form, R.id.txtCourse));
        click(form, R.id.txtAddFile);
        // The album entry starts an activity for result. The test answers it directly with a
        // 500×500 photo file instead of a real picker.
        clickText(latestDialog().getWindow().getDecorView(), form.getString(R.string.txt_album));
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(500, 500))));
        click(form.getRightTextView());
        waitForToast("模板创建成功！");
        // A successful save finishes the form, and the list then shows the new template in row 0.
        assertTrue(form.isFinishing());
        waitFor("listed", () -> "极限练习".equals(rowText(list, 0, R.id.txtTitle)));
        assertEquals("高等数学", rowText(list, 0, R.id.txtCourse));

        menu(screen, list, 0, R.string.txt_edit);
        // The edit form loads the template from the server. A single attachment there shows the
        // photo picked earlier was uploaded with it.
        AddTemplateActivity edit = follow(screen, AddTemplateActivity.class);
        waitFor("loaded", () -> "极限练习".equals(text(edit, R.id.edtTxtTitle)));
        assertEquals("求下列极限", text(edit, R.id.txtDetail));
        RecyclerView files = edit.findViewById(R.id.recyclerViewFile);
        waitFor("uploaded attachment", () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        type(edit, R.id.edtTxtTitle, "极限练习二");
        click(edit.getRightTextView());
        waitForToast("模板修改成功！");
        // Row 0 changes its title in place, so editing replaces the template rather than adding a
        // new one.
        waitFor("replaced", () -> "极限练习二".equals(rowText(list, 0, R.id.txtTitle)));

        menu(screen, list, 0, R.string.txt_del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message quotes the current title, so it reflects the edit made above.
        assertEquals("确认删除“极限练习二”模板吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功！");
        waitFor("gone", () -> rowText(list, 0, R.id.txtTitle) == null);
    }

    /**
     * Shared by the publish and import tests. The first save is expected to fail for the missing
     * end time; ResourceTest.pickNextYear then supplies one. No result is awaited here, so callers
     * use awaitScreen for step three.
     */
    private static void publishNow(PublishTemplateStepTwoActivity stepTwo) {
        waitFor("prefilled", () -> text(stepTwo, R.id.edtTxtTitle).length() > 0);
        click(stepTwo.getRightTextView());
        waitForToast("请选择结束时间！");
        click(stepTwo, R.id.rltOverTime);
        ResourceTest.pickNextYear();
        click(stepTwo.getRightTextView());
    }

    @Test
    public void publishTemplateToChosenClasses() throws Exception {
        loginAsNewTeacher();
        newTemplate("导数模板", "101");
        // 22 classes of 高等数学 make step one page (20, then 22). The extra 英语班 checks that only
        // classes of the template's course are listed, since the count must stop at 22, not 23.
        ClassCourseInfo[] classes = new ClassCourseInfo[22];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = ClassCourseTest.newClass((i + 1) + "班", "高等数学", null);
        }
        ClassCourseTest.newClass("英语班", "大学英语", null);
        TemplateListActivity screen = start(TemplateListActivity.class);
        IRecyclerView list = templates(screen, 1);
        menu(screen, list, 0, R.string.txt_publish_to_class);
        PublishTemplateStepOneActivity stepOne = follow(screen, PublishTemplateStepOneActivity.class);
        IRecyclerView classList = stepOne.findViewById(R.id.recyclerView);
        waitFor("classes of the course", () -> rows(classList) == 20);
        scrollToEnd(classList);
        waitFor("more classes of the course", () -> rows(classList) == 22);
        // Going on with no class selected is rejected.
        click(stepOne.getRightTextView());
        waitForToast("请选择发布班级！");
        ((EditText) stepOne.findViewById(R.id.edtSearch)).setText("22");
        waitFor("search", () -> rows(classList) == 1 && "22班".equals(rowText(classList, 0, R.id.txtName)));
        click(row(classList, 0));
        click(stepOne.getRightTextView());
        PublishTemplateStepTwoActivity stepTwo = follow(stepOne, PublishTemplateStepTwoActivity.class);
        waitFor("prefilled", () -> "导数模板".equals(text(stepTwo, R.id.edtTxtTitle)));
        assertEquals("要求导数模板", text(stepTwo, R.id.txtDemand));
        publishNow(stepTwo);
        PublishTemplateStepThreeActivity stepThree = awaitScreen(stepTwo, PublishTemplateStepThreeActivity.class);
        click(stepThree.getRightTextView());
        waitForToast("请选择发布方式！");
        click(stepThree, R.id.rltUploadAndPublish);
        click(stepThree.getRightTextView());
        waitForToast("发布成功！");
        // Once publishing succeeds, steps one and two have both finished.
        assertTrue(stepOne.isFinishing());
        assertTrue(stepTwo.isFinishing());
        // classes[21] is 22班, the only class chosen. Its homework list on the server must now
        // include the template.
        String started = MyApp.getInstance2().getApi().getHomeworkList(classes[21].getKeyId(),
                MyApp.getInstance2().getUserInfo().getKeyId(), "1", 1).blockingFirst();
        assertTrue(started, started.contains("导数模板"));
    }

    @Test
    public void importTemplateIntoThisClass() throws Exception {
        loginAsNewTeacher();
        newTemplate("积分模板", "101");
        newTemplate("英语模板", "102");
        ClassCourseInfo course = ClassCourseTest.newClass("1班", "高等数学", null);
        ClassCourseDetailActivity detail = ClassCourseTest.openDetail(this, course);
        // Tab 2 of the class detail hosts WorkFragment, whose right image opens the menu with
        // 模板导入.
        tab(detail, 2);
        click(fragmentView(detail, WorkFragment.class).findViewById(R.id.imgRight));
        clickText(latestDialog().getWindow().getDecorView(), "模板导入");
        TemplateListActivity screen = follow(detail, TemplateListActivity.class);
        IRecyclerView list = templates(screen, 1);
        // Of the two templates only 积分模板 is offered: the list opened from a 高等数学 class leaves out
        // the 大学英语 one.
        assertEquals("积分模板", rowText(list, 0, R.id.txtTitle));
        click(shownRow(list, 0));
        assertFalse("import mode offers only publishing",
                hasText(latestDialog().getWindow().getDecorView(), screen.getString(R.string.txt_edit)));
        clickText(latestDialog().getWindow().getDecorView(), screen.getString(R.string.txt_publish_to_class));
        // In import mode publishing goes straight to step two, since the class is already known.
        PublishTemplateStepTwoActivity stepTwo = follow(screen, PublishTemplateStepTwoActivity.class);
        publishNow(stepTwo);
        PublishTemplateStepThreeActivity stepThree = awaitScreen(stepTwo, PublishTemplateStepThreeActivity.class);
        click(stepThree, R.id.rltUploadAndPublish);
        click(stepThree.getRightTextView());
        waitForToast("发布成功！");
        assertTrue(screen.isFinishing());
        // The published homework appears in this class's own homework list, reached through the
        // detail screen.
        IRecyclerView going = HomeworkTest.list(detail, 1);
        waitFor("in this class", () -> "积分模板".equals(rowText(going, 0, R.id.txtName)));
    }

    @Test
    public void previewScreensPlayWhatTheyAreGiven() throws Exception {
        loginAsNewTeacher();
        ResInfo video = new ResInfo();
        video.setName("课文讲解");
        video.setUrl(server.baseUrl() + "seed/files/120103.mp4");
        // Each preview reads its payload from an extra keyed by its own activity's simple name.
        Intent intent = new Intent(MyApp.getInstance2(), VideoPreviewActivity.class).putExtra("VideoPreviewActivity", video);
        SampleControlVideo player = start(intent).findViewById(R.id.videoPlayer);
        // The video preview starts playing as soon as it opens and shows the ResInfo name as its
        // title.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertEquals("课文讲解", player.getTitleTextView().getText().toString());

        SongInfo song = new SongInfo();
        song.setName("课文朗读.mp3");
        song.setPath(HomeworkTest.file("课文朗读.mp3", 100).getPath());
        // The common preview takes a SongInfo with a local file path. Only its title is checked,
        // not its playing state.
        Activity common = start(new Intent(MyApp.getInstance2(), VideoPreviewCommonActivity.class).putExtra("VideoPreviewCommonActivity", song));
        SampleControlVideo commonPlayer = common.findViewById(R.id.videoPlayer);
        assertEquals("课文朗读.mp3", commonPlayer.getTitleTextView().getText().toString());
        Activity music = start(new Intent(MyApp.getInstance2(), MusicPreviewActivity.class).putExtra("MusicPreviewActivity", song));
        SampleControlVideo musicPlayer = music.findViewById(R.id.videoPlayer);
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, musicPlayer.getCurrentState());
        // The music preview plays straight away, hides the fullscreen button, and finishes its
        // activity when back is pressed.
        assertFalse(musicPlayer.getFullscreenButton().isShown());
        click(musicPlayer.getBackButton());
        assertTrue(music.isFinishing());
    }
}
