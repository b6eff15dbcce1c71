package com.renvolio.classcourse.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.google.gson.Gson;
import com.renvolio.classcourse.teacher.bean.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one stand-in server for the whole run, and drives its
 * screens the way a user does: start, tap, type, wait for the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one server serves every test class in the run.
     */
    protected static StandInServer server;
    private static int mobiles;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Started only once; later classes reuse the running server.
        if (server == null) {
            server = new StandInServer();
            server.start();
        }
        // Set for every class, also when the server was already running.
        System.setProperty("api.base.url", server.baseUrl());
        System.setProperty("oss.endpoint", server.ossEndpoint());
    }

    @After
    public void destroyScreens() {
        // Destroys each screen this test started; one already destroyed by back() throws, and that
        // is skipped.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
    }

    /** A phone number no other test has used. */
    protected static String newMobile() {
        // Counts up across the whole run. The third call gives 13800000003; numbers stay unique
        // below 10000 calls.
        return String.format("1380000%04d", ++mobiles);
    }

    /** Seeds a teacher and logs in through the app's own API, as a finished login screen would. */
    protected UserInfo loginAs(String mobile, String password) throws Exception {
        // The nickname ends with the last four digits of the mobile, for 13800000003 that is 0003.
        server.addTeacher(mobile, password, "老师" + mobile.substring(7));
        String reply = MyApp.getInstance2().getApi().login(mobile, password).blockingFirst();
        // The reply's data field holds the user as a JSON string.
        UserInfo user = new Gson().fromJson(new JSONObject(reply).getString("data"), UserInfo.class);
        MyApp.getInstance2().setUserInfo(user);
        return user;
    }

    protected UserInfo loginAsNewTeacher() throws Exception {
        return loginAs(newMobile(), "pwd123");
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(new Intent(MyApp.getInstance2(), type));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        ActivityController<T> controller;
        try {
            // The intent must name its component explicitly, or this fails with a null pointer.
            controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        controllers.add(controller);
        // setup runs create, start and resume before the looper is idled.
        controller.setup();
        idle();
        return controller.get();
    }

    /** Starts the screen the given one opened last, checking it is of the expected type. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Taking the intent uses it up, so each call sees the next screen that was opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /**
     * Waits until the given screen is opened (after work in the background, such as uploads),
     * passing over other intents sent meanwhile, and starts it.
     */
    protected <T extends Activity> T awaitScreen(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Intents for other screens are taken and dropped until the wanted one turns up.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return start(found[0]);
    }

    /** Fills a form's text through the InputActivity its row opens. */
    protected void input(Activity form, int row, String text) {
        click(form, row);
        com.renvolio.classcourse.teacher.activity.InputActivity input =
                follow(form, com.renvolio.classcourse.teacher.activity.InputActivity.class);
        type(input, R.id.edtInput, text);
        // The right text in the title bar confirms the input.
        click(input.getRightTextView());
    }

    /** Leaves the screen with the back button, as the user does; it is destroyed. */
    protected void back(Activity activity) {
        activity.onBackPressed();
        // Destroyed here, so destroyScreens later gets an exception from this controller and skips
        // it.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (replies from the server arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 8 seconds.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The sleep lets background threads post their results before the looper runs
                // again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view under root that shows exactly this text. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        click(view);
    }

    /** Whether some view under root shows exactly this text. */
    protected static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }

    private static View findText(View view, String text) {
        // Depth first; the first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A JPEG photo of the given size in the app's cache, as a gallery would hand it over. */
    protected static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A uniform colour, rgb(40, 120, 200), which showsPhoto checks for.
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = File.createTempFile("photo", ".jpg", MyApp.getInstance2().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Whether the ImageView shows (after Glide's fade) a picture made by photo(). */
    protected static boolean showsPhoto(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            // During Glide's fade, layer 1 holds the new picture.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Only the centre pixel is checked, and red and blue may each be off by less than 12 to
        // allow for JPEG and scaling.
        return Math.abs(Color.blue(pixel) - 200) < 12 && Math.abs(Color.red(pixel) - 40) < 12;
    }

    protected static void tab(Activity activity, int position) {
        click(((ViewGroup) activity.findViewById(R.id.tabBar)).getChildAt(position));
    }

    protected static View fragmentView(Activity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view of item i of the list (after the refresh header and the header container), or null while it is not laid out. */
    protected static View row(IRecyclerView list, int i) {
        // Adapter positions 0 and 1 are the refresh header and the header container, so item i
        // sits at 2 + i.
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2 + i);
        return holder == null ? null : holder.itemView;
    }

    /** Like row, but scrolls item i into view when it is not shown. */
    protected static View shownRow(IRecyclerView list, int i) {
        // Scrolls only when item i exists in the adapter.
        if (row(list, i) == null && list.getAdapter() != null && list.getAdapter().getItemCount() > 2 + i) {
            list.scrollToPosition(2 + i);
        }
        return row(list, i);
    }

    /** The text of a view in item i of the list (scrolled into view), or null while it is not shown. */
    protected static String rowText(IRecyclerView list, int i, int id) {
        View row = shownRow(list, i);
        TextView view = row == null ? null : row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static int rows(IRecyclerView list) {
        // Gives -1 while no adapter is set.
        return list.getIAdapter() == null ? -1 : list.getIAdapter().getItemCount();
    }

    /** Scrolls to the end of the list, which asks for the next page. */
    protected static void scrollToEnd(IRecyclerView list) {
        // The last adapter position, which counts the header and footer rows too.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
