/*
 * Runs the app under Robolectric as an interactive terminal session. run starts the StandInServer,
 * passes its addresses through system properties, grants every permission the manifest requests,
 * registers DeviceMedia as the media store provider and launches the launcher activity. Each loop
 * turn calls settle, which advances time, starts the requested activities, records pending system
 * requests, closes finished screens and prints what changed, and then runs one command. Commands
 * find their view through views, find and nth, which walk the visible tree, while answer serves a
 * pending request recorded by settle in asker and request.
 */
package com.renvolio.classcourse.teacher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stand-in server on loopback, then the app from the manifest's launcher
 * activity, with this class doing the host's part: it starts the screens the app asks for, lets
 * time pass, prints each screen, and passes the user's taps, typing and back presses from standard
 * input. It also stands for the rest of the device: the permissions a user has allowed, the system
 * pickers and camera (answered with files the user names), the media store, the web engine and the
 * scan camera, and for students acting on the stand-in server. Run in-process so that it reads the
 * terminal (README):
 * mvn -B -q test -Dtest=StartApp -DforkCount=0 -Drobolectric.usePreinstrumentedJars=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Usage text, printed for an unknown command, a student action with too few words, or a number
     * that fails to parse.
     */
    private static final String COMMANDS = "commands: click TEXT|ID [#N] | type HINT|TEXT|ID TEXT | sms HINT|TEXT|ID PHONE | enter HINT|TEXT|ID"
            + " | back | pick PATH | music PATH | scan TEXT | wheel N VALUE | refresh [N] | more [N]"
            + " | join STUDENT CLASSNO | checkin STUDENT RESOURCE | handin STUDENT HOMEWORK ANSWER | quit";
    /**
     * Controllers in launch order; the last one is the top screen, and an empty list makes top
     * return null, which ends the loop.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * URL last reported for each WebView, so each load is reported once; weak keys let discarded
     * WebViews drop out.
     */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    private StandInServer server;
    /**
     * Most recently launched activity; settle polls only this shadow for the activities it
     * started.
     */
    private Activity last;
    /**
     * The screen and intent of the system request awaiting a result, set in settle and consumed
     * and cleared by answer; pick refuses when none is pending.
     */
    private Activity asker;
    private Intent request;
    /**
     * Last printed screen text, so print only prints changes.
     */
    private String shown = "";
    /**
     * Toast count already reported.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        server = new StandInServer();
        server.start();
        // The properties are set before the launcher activity is built, so they hold during the
        // app's whole lifetime.
        System.setProperty("api.base.url", server.baseUrl());
        System.setProperty("oss.endpoint", server.ossEndpoint());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Content queries for the media store authority reach DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            settle();
            System.out.print("> ");
            String line = in.readLine();
            // The top check follows the read, so a screen that finished during settle still ends
            // the session at the next line.
            if (line == null || line.trim().equals("quit") || top() == null) {
                break;
            }
            try {
                command(line.trim());
            } catch (NumberFormatException e) {
                System.out.println(COMMANDS);
            }
        }
        server.stop();
    }

    private void command(String line) throws Exception {
        if (line.isEmpty()) {
            return;
        }
        // At most four words; rest keeps the inner spaces, so "type Name Ann Lee" gives key "Name"
        // and text "Ann Lee".
        String[] words = line.split("\\s+", 4);
        String rest = words.length > 1 ? line.substring(words[0].length()).trim() : "";
        // A showing dialog takes the commands instead of the activity under it.
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        // A bare number after refresh or more picks the Nth list; otherwise the first.
        int nth = rest.matches("\\d+") ? Integer.parseInt(rest) : 1;
        View view;
        switch (words[0]) {
            case "click":
                // A trailing " #N" picks the Nth match, e.g. "click OK #2" looks for the second
                // view keyed "OK".
                nth = rest.matches(".* #\\d+") ? Integer.parseInt(rest.substring(rest.lastIndexOf(" #") + 2)) : 1;
                rest = rest.matches(".* #\\d+") ? rest.substring(0, rest.lastIndexOf(" #")) : rest;
                view = find(root, rest, false, nth);
                // A list row goes through performItemClick with its position and id, so the list's
                // item listener receives the tap.
                if (view != null && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
                } else if (view != null) {
                    view.performClick();
                }
                break;
            case "type":
                // Needs at least three words; the text is everything after the key.
                view = words.length > 2 ? find(root, words[1], true, 1) : null;
                if (view != null) {
                    ((EditText) view).setText(rest.substring(words[1].length()).trim());
                }
                break;
            case "sms":
                // Needs exactly three words and an SMS code the server has recorded for that
                // phone, which is then typed in.
                view = words.length == 3 && server.lastSmsCode(words[2]) != null ? find(root, words[1], true, 1) : null;
                if (view != null) {
                    ((EditText) view).setText(server.lastSmsCode(words[2]));
                }
                break;
            case "enter":
                view = find(root, rest, true, 1);
                if (view != null) {
                    // An unspecified IME action is sent as done, so the editor listener receives a
                    // concrete action.
                    int action = ((EditText) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    ((EditText) view).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                }
                break;
            case "back":
                // Actions that need no view set view to root, which keeps the "not on this screen"
                // message away.
                view = root;
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "pick":
                // Only when a system request is pending and the path names a regular file.
                view = request == null || !new File(rest).isFile() ? null : root;
                if (view != null) {
                    answer(new File(rest));
                }
                break;
            case "music":
                view = root;
                DeviceMedia.audio.add(new File(rest));
                break;
            case "scan":
                // The first visible QRCodeView receives the text as if its camera had decoded it.
                view = nth(root, QRCodeView.class, 1);
                if (view != null) {
                    ((QRCodeView) view).onCodeSeen(rest);
                }
                break;
            case "wheel":
                // N counts visible NumberPickers from 1 in tree order, matching the wheel numbers
                // print shows.
                view = words.length == 3 ? nth(root, NumberPicker.class, Integer.parseInt(words[1])) : null;
                if (view != null) {
                    // A finger turns the wheel through this, which tells the wheel's listener.
                    Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                    // setValueInternal is private, so it must be made accessible before the call.
                    turn.setAccessible(true);
                    turn.invoke(view, Integer.parseInt(words[2]), true);
                }
                break;
            case "refresh":
                // Scrolling to the top before setRefreshing mirrors a pull at the head of the
                // list.
                view = nth(root, IRecyclerView.class, nth);
                if (view != null) {
                    ((IRecyclerView) view).scrollToPosition(0);
                    ((IRecyclerView) view).setRefreshing(true);
                }
                break;
            case "more":
                // Scrolls the Nth RecyclerView to its last item, as a user reaching the end of the
                // list would.
                view = nth(root, RecyclerView.class, nth);
                if (view != null && ((RecyclerView) view).getAdapter() != null) {
                    ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
                }
                break;
            case "join":
            case "checkin":
            case "handin":
                view = root;
                // Limit 3 keeps spaces in the last word, which holds a class number, resource
                // name, or homework title plus answer.
                student(line.split("\\s+", 3));
                break;
            default:
                view = root;
                System.out.println(COMMANDS);
        }
        if (view == null) {
            System.out.println("(not on this screen) " + line);
        }
    }

    /** A student acts through the stand-in server, naming what the teacher's app shows; a handin's homework is the longest title the rest starts with. */
    private void student(String[] words) {
        try {
            if (words.length < 3) {
                System.out.println(COMMANDS);
                return;
            }
            // handin starts with no id and is resolved by the loop below.
            String id = words[0].equals("join") ? server.classKeyIdByNumber(words[2])
                    : words[0].equals("checkin") ? server.resourceIdByName(words[2]) : null;
            int end = words[2].length();
            // Drops one trailing word per try: "Essay One my answer" tries "Essay One my", then
            // "Essay One", then "Essay", so the longest known title wins and end marks where the
            // answer begins; the whole text is never tried as a title.
            while (words[0].equals("handin") && id == null && (end = words[2].lastIndexOf(' ', end - 1)) > 0) {
                id = server.homeworkKeyIdByName(words[2].substring(0, end).trim());
            }
            if (id == null) {
                System.out.println("(stand-in) no such class, resource or homework: " + words[2]);
            } else if (words[0].equals("join")) {
                server.joinClass(id, words[1]);
            } else if (words[0].equals("checkin")) {
                server.checkIn(id, words[1]);
            } else {
                // The answer is the text after the matched title.
                server.submitHomework(id, words[1], words[2].substring(end).trim(), null);
            }
        } catch (IllegalStateException notMember) {
            System.out.println("(stand-in) " + notMember.getMessage());
        }
    }

    /** Answers the system request the app is waiting on with this file, as the picker or camera would. */
    private void answer(File file) throws Exception {
        Intent data = new Intent();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With EXTRA_OUTPUT, as a capture request carries, the bytes go to that URI, a file: URI
        // directly and others through the asker's resolver, and the result data has no URI.
        if (output != null) {
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : asker.getContentResolver().openOutputStream(output)) {
                Files.copy(file.toPath(), out);
            }
        } else if (String.valueOf(request.getData()).startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
            DeviceMedia.video.add(file);
            data.setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(DeviceMedia.video.size() - 1)));
        } else {
            data.setData(Uri.fromFile(file));
        }
        // The result goes to the screen that asked; clearing request makes a second pick fail
        // until a new request arrives.
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, data);
        request = null;
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume and makes it visible.
        screens.add(Robolectric.buildActivity(type, intent).setup());
        // Makes the new activity the one settle polls for further launches.
        last = top();
    }

    /** Lets about a second pass, starting the screens asked for and dropping finished ones. */
    private void settle() throws Exception {
        // Ten rounds each sleep 100 ms of real time, letting other threads such as server calls
        // finish, and then idle the main looper by 100 ms, running posted and delayed work.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The shadow hands out the newest request first; they are handled in the order they were made.
            List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(last).getNextStartedActivityForResult()) != null; ) {
                asked.add(0, next);
            }
            // Captured before this round's launches, so system requests are pinned to the screen
            // that made them.
            Activity from = top();
            for (ShadowActivity.IntentForResult next : asked) {
                if (next.intent.getComponent() != null) {
                    launch(next.intent);
                } else {
                    System.out.println("(system) asked: " + next.intent + (next.requestCode >= 0 ? " (answer: pick PATH)" : ""));
                    // A non-negative request code means a result is awaited; a later request
                    // replaces an earlier one.
                    if (next.requestCode >= 0) {
                        asker = from;
                        request = next.intent;
                    }
                }
            }
            // Iterates over a copy so it can remove as it goes; closing a finished screen makes
            // the one below it the top again.
            for (ActivityController<?> controller : new ArrayList<>(screens)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    screens.remove(controller);
                }
            }
            if (top() != null) {
                loadPages();
            }
        }
        // Printed once, after all rounds.
        print();
    }

    /** Stands for the web engine: each newly loaded URL is reported to the app as fully loaded. */
    private void loadPages() {
        // Hidden views are included, so a WebView that loads while hidden is still answered.
        for (View view : views(top().getWindow().getDecorView(), true, new ArrayList<>())) {
            if (view instanceof WebView) {
                WebView web = (WebView) view;
                String url = shadowOf(web).getLastLoadedUrl();
                // put returns the previous URL, so reloading the same URL on the same WebView is
                // not reported again.
                if (url != null && !url.equals(pages.put(web, url))) {
                    System.out.println("(web) " + url);
                    WebChromeClient chrome = shadowOf(web).getWebChromeClient();
                    WebViewClient client = shadowOf(web).getWebViewClient();
                    if (chrome != null) {
                        // Full progress is sent before the page finish.
                        chrome.onProgressChanged(web, 100);
                    }
                    if (client != null) {
                        client.onPageFinished(web, url);
                    }
                }
            }
        }
    }

    private Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    private Dialog dialog() {
        // Only the latest dialog counts, and only while showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void print() {
        StringBuilder out = new StringBuilder();
        if (top() == null) {
            out.append("(no screen: the app has ended)\n");
        } else {
            out.append("== ").append(top().getClass().getSimpleName()).append('\n');
            texts(top().getWindow().getDecorView(), out);
            if (dialog() != null) {
                out.append("-- dialog\n");
                texts(dialog().getWindow().getDecorView(), out);
            }
        }
        // Unchanged screens are not reprinted after each settle.
        if (!out.toString().equals(shown)) {
            shown = out.toString();
            System.out.print(shown);
        }
        // Compares counts and prints only the latest text, so two toasts in one settle show as one
        // line.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** What the user sees: texts, inputs [hint: text], boxes [x], wheels and (id) of pictures and other tappable views. */
    private static void texts(View root, StringBuilder out) {
        int wheels = 0;
        for (View view : views(root, false, new ArrayList<>())) {
            // Views that are not TextViews count as having no text.
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            if (view instanceof NumberPicker) {
                out.append("  <wheel ").append(++wheels).append(": ").append(((NumberPicker) view).getValue()).append(">\n");
            } else if (view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                out.append("  [").append(hint != null ? hint : idName(view) != null ? idName(view) : "").append(": ").append(text).append("]\n");
            } else if (view instanceof CompoundButton) {
                // A box without text falls back to its id name.
                out.append(((CompoundButton) view).isChecked() ? "  [x] " : "  [ ] ").append(text.length() > 0 ? text : idName(view)).append('\n');
            } else if (text.length() > 0) {
                out.append("  ").append(text).append('\n');
            } else if (!(view instanceof ViewGroup || view instanceof TextView) && (view.isClickable() || view instanceof ImageView) && idName(view) != null) {
                out.append("  (").append(idName(view)).append(")\n");
            }
        }
    }

    /**
     * The views under root in order; unless all, only those the user sees: shown, and not on a
     * ViewPager page that is off screen.
     */
    private static List<View> views(View view, boolean all, List<View> out) {
        // When all is false, a view that is not visible hides its whole subtree.
        if (!all && view.getVisibility() != View.VISIBLE) {
            return out;
        }
        out.add(view);
        // A NumberPicker's own children are not walked, so its inner field is neither listed nor
        // matched.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            // A ViewPager shows its current page once it has scrolled there.
            int x = group instanceof ViewPager ? ((ViewPager) group).getCurrentItem() * (group.getWidth() + ((ViewPager) group).getPageMargin()) : 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A page is kept when it overlaps [x, x + width): with width 1080, margin 0 and
                // current item 2, x is 2160, so a page at 2160–3240 is kept and one ending at 2160
                // is dropped.
                if (all || !(group instanceof ViewPager) || child.getRight() > x && child.getLeft() < x + group.getWidth()) {
                    views(child, all, out);
                }
            }
        }
        return out;
    }

    private static <T extends View> T nth(View root, Class<T> type, int nth) {
        for (View view : views(root, false, new ArrayList<>())) {
            // Counts down across matches in tree order; nth of 0 or less never matches and gives
            // null.
            if (type.isInstance(view) && --nth == 0) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * The nth view the user sees with this id name or text (an input: or hint), taken up to the
     * nearest view that takes taps.
     */
    private static View find(View root, String key, boolean input, int nth) {
        for (View view : views(root, false, new ArrayList<>())) {
            boolean isInput = view instanceof EditText;
            View target = view;
            // For clicks, climbs to the nearest tappable ancestor, so text inside a clickable row
            // taps the row; a view with no tappable ancestor is skipped.
            while (!input && !tappable(target) && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            // Inputs match only EditTexts and clicks only other views, by id name, trimmed text or
            // hint; every matching view counts toward nth, even two inside one row.
            if (isInput == input && (input || tappable(target)) && (key.equals(idName(view))
                    || view instanceof TextView && key.equals(((TextView) view).getText().toString().trim())
                    || isInput && key.equals(String.valueOf(((EditText) view).getHint()))) && --nth == 0) {
                return target;
            }
        }
        return null;
    }

    /** Whether the view takes taps: it is clickable, or it is an item of a list. */
    private static boolean tappable(View view) {
        return view.isClickable() || view.getParent() instanceof AdapterView;
    }

    private static String idName(View view) {
        try {
            // Ids the resources cannot name throw NotFoundException and are treated like no id.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
