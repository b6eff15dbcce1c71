/*
 * Tests the cloud course features of a class under Robolectric: listing, opening and deleting
 * bound cloud courses, binding one by scanning, scanning to view a course or a resource, decoding
 * a code from an album picture, adding cloud resources to a class group, and the course-system web
 * page. Most tests begin with classWithCloudCourses, which logs in a new teacher and grants camera
 * and storage. It then creates a class through ClassCourseTest.newClass, keeps it in the course
 * field, binds the given cloud courses through the API and opens the detail screen. No camera is
 * involved: scans are fed either by calling onScanQRCodeSuccess directly or by returning a
 * generated PNG from the album pick. Web pages are checked by the last URL their WebView loaded,
 * built from the test server's base URL.
 */
package com.renvolio.classcourse.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvolio.classcourse.teacher.activity.AddCloudResStepOneActivity;
import com.renvolio.classcourse.teacher.activity.AddCloudResStepTwoActivity;
import com.renvolio.classcourse.teacher.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.teacher.activity.ClassSystemWebActivity;
import com.renvolio.classcourse.teacher.activity.CloudCourseWebActivity;
import com.renvolio.classcourse.teacher.activity.CloudResWebActivity;
import com.renvolio.classcourse.teacher.activity.ScanActivity;
import com.renvolio.classcourse.teacher.activity.SearchCloudCourseActivity;
import com.renvolio.classcourse.teacher.bean.ClassCourseInfo;
import com.renvolio.classcourse.teacher.fragment.CloudCourseFragment;
import com.renvolio.classcourse.teacher.fragment.ResFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud course jobs (J26–J30): the class's cloud courses, binding one by QR code, scanning to
 * view, adding cloud resources to the class and the course-system page.
 */
public class CloudCourseTest extends AppTestBase {

    /**
     * Unique ids of two cloud courses the test server knows. The assertions pair the first with
     * the name "Python 程序设计" and the second with "线性代数精讲".
     */
    static final String PYTHON = "3f6c2a9e8b1d4c7fa0e5b2d9c8a71f04";
    static final String ALGEBRA = "7b2e9d4a1c5f4e8b9a3d6c0f2e1b8a57";
    /**
     * Prefix that a valid code's text must carry; the query after it gives the type and ids.
     */
    private static final String QR = "http://www.course-app.example:8081/wx/#/downLoadAppPage?";

    /**
     * Set by classWithCloudCourses to the class it created.
     */
    private ClassCourseInfo course;

    /**
     * With no ids given, the class starts with no cloud course bound.
     */
    private ClassCourseDetailActivity classWithCloudCourses(String... uniqueIds) throws Exception {
        loginAsNewTeacher();
        shadowOf(MyApp.getInstance2()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        course = ClassCourseTest.newClass("1班", "高等数学", null);
        for (String uniqueId : uniqueIds) {
            MyApp.getInstance2().getApi().bindCloudCourseClass(uniqueId, course.getClassCourseId()).blockingFirst();
        }
        return ClassCourseTest.openDetail(this, course);
    }

    /**
     * Tab index 1 holds the cloud course fragment. The wait needs both the expected row count and
     * a laid-out first row; for an unbound class the count is 1, the placeholder.
     */
    private IRecyclerView cloudList(ClassCourseDetailActivity detail, int rows) {
        tab(detail, 1);
        IRecyclerView list = fragmentView(detail, CloudCourseFragment.class).findViewById(R.id.recyclerView);
        waitFor(rows + " cloud courses", () -> rows(list) == rows && row(list, 0) != null);
        return list;
    }

    @Test
    public void listOpenAndDeleteCloudCourses() throws Exception {
        // PYTHON is bound first, so it shows as row 0 and ALGEBRA as row 1.
        ClassCourseDetailActivity detail = classWithCloudCourses(PYTHON, ALGEBRA);
        IRecyclerView list = cloudList(detail, 2);
        assertEquals("Python 程序设计", text(row(list, 0), R.id.txtName));
        click(row(list, 0));
        CloudCourseWebActivity page = follow(detail, CloudCourseWebActivity.class);
        WebView web = page.findViewById(R.id.webView);
        // A course opens at the server base plus "page/cloud/" plus its id, in mixed-content
        // compatibility mode.
        waitFor("page", () -> (server.baseUrl() + "page/cloud/" + PYTHON).equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        click(row(list, 1).findViewById(R.id.imgDel));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The delete confirmation's message is the name of the course in that row.
        assertEquals("线性代数精讲", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功！");
        waitFor("one left", () -> rows(list) == 1);
    }

    @Test
    public void bindCloudCourseByScanning() throws Exception {
        ClassCourseDetailActivity detail = classWithCloudCourses();
        IRecyclerView list = cloudList(detail, 1);
        click(fragmentView(detail, CloudCourseFragment.class).findViewById(R.id.imgRight));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("bind", intent.getStringExtra("extra"));
        ScanActivity scan = start(intent);
        scan.onScanQRCodeSuccess("http://other.example/?type=1&uniqueId=" + PYTHON);
        waitForToast("二维码无效！");
        // A rejected code leaves the scanner open so another scan can follow.
        assertFalse(scan.isFinishing());
        scan.onScanQRCodeSuccess(QR + "type=2&courseId=" + PYTHON + "&resourceId=r90101");
        waitForToast("二维码无效！");
        // The leading codetype parameter shows that the type and id are read by name, not by
        // position.
        scan.onScanQRCodeSuccess(QR + "codetype=qr&type=1&uniqueId=" + PYTHON);
        waitForToast("绑定成功！");
        assertTrue(scan.isFinishing());
        waitFor("bound course listed", () -> rows(list) == 1 && row(list, 0).findViewById(R.id.txtName) != null);
        assertEquals("Python 程序设计", text(row(list, 0), R.id.txtName));
    }

    /**
     * Builds the scanner in viewing mode: type "all" with extra "look" instead of "bind".
     */
    private ScanActivity scanToLook() {
        Intent intent = new Intent(MyApp.getInstance2(), ScanActivity.class);
        intent.putExtra("type", "all");
        intent.putExtra("extra", "look");
        return start(intent);
    }

    @Test
    public void scanToViewCloudCourseAndResource() throws Exception {
        classWithCloudCourses();
        ScanActivity scan = scanToLook();
        scan.onScanQRCodeSuccess(QR + "type=1&uniqueId=" + ALGEBRA);
        CloudCourseWebActivity coursePage = follow(scan, CloudCourseWebActivity.class);
        WebView courseWeb = coursePage.findViewById(R.id.webView);
        waitFor("course page", () -> (server.baseUrl() + "page/cloud/" + ALGEBRA).equals(shadowOf(courseWeb).getLastLoadedUrl()));

        ScanActivity again = scanToLook();
        again.onScanQRCodeSuccess(QR + "type=2&courseId=" + ALGEBRA + "&resourceId=r90203");
        CloudResWebActivity resPage = follow(again, CloudResWebActivity.class);
        WebView resWeb = resPage.findViewById(R.id.webView);
        waitFor("resource page", () -> (server.baseUrl() + "page/cloudres/" + ALGEBRA + "/r90203").equals(shadowOf(resWeb).getLastLoadedUrl()));
    }

    /**
     * Draws a 400×400 white bitmap. For non-null text it encodes a 300×300 QR matrix placed at
     * offset 50, which leaves a 50-pixel white margin on each side (50 + 300 = 350 of 400). Null
     * gives a plain white image with no code to decode. The result is written as a PNG to a temp
     * file in the cache directory.
     */
    private static File picture(String qrText) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(50 + x, 50 + y, Color.BLACK);
                    }
                }
            }
        }
        File file = File.createTempFile("qrcode", ".png", MyApp.getInstance2().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The scanner's right text view starts the album pick for a result, which is answered with the
     * picture's file Uri. idle() then runs the queued work, so the caller's checks see the decode
     * outcome.
     */
    private static void pickFromAlbum(ScanActivity scan, File picture) {
        click(scan.getRightTextView());
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanFromAlbumDecodesTheCode() throws Exception {
        classWithCloudCourses();
        ScanActivity scan = scanToLook();
        pickFromAlbum(scan, picture(null));
        waitForToast("解析失败！");
        pickFromAlbum(scan, picture(QR + "type=1&uniqueId=" + PYTHON));
        CloudCourseWebActivity page = follow(scan, CloudCourseWebActivity.class);
        WebView web = page.findViewById(R.id.webView);
        waitFor("course page", () -> (server.baseUrl() + "page/cloud/" + PYTHON).equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void addCloudResourcesToTheClass() throws Exception {
        ClassCourseDetailActivity detail = classWithCloudCourses(ALGEBRA, PYTHON);
        IRecyclerView groups = fragmentView(detail, ResFragment.class).findViewById(R.id.recyclerView);
        // One row means the placeholder: the class has no resource groups yet.
        waitFor("empty groups", () -> rows(groups) == 1);
        click(fragmentView(detail, ResFragment.class).findViewById(R.id.imgRight));
        // The add button opens a dialog, and its add-cloud-resource option leads to step one.
        click(latestDialog().getWindow().findViewById(R.id.lltAddCloudRes));
        AddCloudResStepOneActivity stepOne = follow(detail, AddCloudResStepOneActivity.class);
        IRecyclerView resources = stepOne.findViewById(R.id.recyclerView);
        // Refreshing before a course is chosen only gives the toast asking for a course.
        resources.setRefreshing(true);
        waitForToast("请先选择课程！");

        click(stepOne, R.id.rltCourse);
        SearchCloudCourseActivity search = follow(stepOne, SearchCloudCourseActivity.class);
        IRecyclerView courses = search.findViewById(R.id.recyclerView);
        // Both bound courses are listed before filtering; typing "Python" narrows them to one.
        waitFor("bound courses", () -> rows(courses) == 2);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("Python");
        waitFor("search by name", () -> rows(courses) == 1 && row(courses, 0) != null && row(courses, 0).findViewById(R.id.txtName) != null);
        assertEquals("Python 程序设计", text(row(courses, 0), R.id.txtName));
        click(row(courses, 0));
        // Choosing the course returns to step one, which loads its resources in pages of 10; one
        // scroll brings the total to 20.
        waitFor("first page of resources", () -> rows(resources) == 10 && row(resources, 0) != null);
        assertEquals("Python 程序设计", text(stepOne, R.id.txtCourse));
        scrollToEnd(resources);
        waitFor("second page", () -> rows(resources) == 20);
        // Scrolls back to the top so that rows 0 and 1 exist for the check-box clicks.
        resources.scrollToPosition(0);
        waitFor("top", () -> row(resources, 1) != null && row(resources, 1).findViewById(R.id.imgChecked) != null);
        click(row(resources, 0).findViewById(R.id.imgChecked));
        click(row(resources, 1).findViewById(R.id.imgChecked));
        // Tapping the row body rather than its check box opens a preview of that resource, the
        // second one.
        click(row(resources, 1));
        CloudResWebActivity preview = follow(stepOne, CloudResWebActivity.class);
        WebView web = preview.findViewById(R.id.webView);
        waitFor("preview", () -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().endsWith(PYTHON + "/r90102"));

        // The right text on step one moves on to step two with the checked resources.
        click(stepOne.getRightTextView());
        AddCloudResStepTwoActivity stepTwo = follow(stepOne, AddCloudResStepTwoActivity.class);
        // Saving before any group is chosen gives the empty-group toast.
        click(stepTwo.getRightTextView());
        waitForToast(stepTwo.getString(R.string.error_empty_group));
        click(stepTwo, R.id.rltGroupName);
        com.renvolio.classcourse.teacher.activity.ChooseGroupActivity choose =
                follow(stepTwo, com.renvolio.classcourse.teacher.activity.ChooseGroupActivity.class);
        // A new group name is typed and confirmed with the chooser's right text.
        type(choose, R.id.edtName, "Python 入门");
        click(choose.getRightTextView());
        click(stepTwo, R.id.rltUploadAndPublish);
        click(stepTwo.getRightTextView());
        // Saving finishes step two and step one together.
        waitFor("saved", stepTwo::isFinishing);
        assertTrue(stepOne.isFinishing());
        waitFor("group listed", () -> "Python 入门".equals(rowText(groups, 0, R.id.txtName)));
        // The count text is formatted with 2, the number of resources checked in step one.
        assertEquals(detail.getString(R.string.txt_res_count, 2), text(row(groups, 0), R.id.txtResCount));

        click(row(groups, 0));
        com.renvolio.classcourse.teacher.activity.ResListActivity resList = follow(detail, com.renvolio.classcourse.teacher.activity.ResListActivity.class);
        IRecyclerView added = resList.findViewById(R.id.recyclerView);
        waitFor("cloud resources", () -> rowText(added, 0, R.id.txtName) != null);
        click(row(added, 0));
        // Tapping a resource opens an options dialog, and its look-up entry leads to the resource
        // detail.
        clickText(latestDialog().getWindow().getDecorView(), resList.getString(R.string.txt_look_up));
        com.renvolio.classcourse.teacher.activity.ResDetailActivity resDetail = follow(resList, com.renvolio.classcourse.teacher.activity.ResDetailActivity.class);
        waitFor("detail", () -> text(resDetail, R.id.txtName).length() > 0);
        click(resDetail, R.id.btnLookUp);
        // The look-up button starts WebActivity, passing the URL under the extra key
        // "WebActivity"; it must point under "page/cloudres/" plus PYTHON.
        Intent page = shadowOf(resDetail).getNextStartedActivity();
        assertEquals(com.renvolio.classcourse.teacher.activity.WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("WebActivity").startsWith(server.baseUrl() + "page/cloudres/" + PYTHON));
    }

    @Test
    public void courseSystemPageLoadsItsUrl() throws Exception {
        loginAsNewTeacher();
        ClassSystemWebActivity page = start(ClassSystemWebActivity.class);
        WebView web = page.findViewById(R.id.webView);
        waitFor("page", () -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl()));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }
}
