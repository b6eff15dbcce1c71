package com.renvolio.classcourse.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stand-in server on loopback, then the app from the manifest's launcher
 * activity, with this class doing the host's part: it starts the screens the app asks for, lets
 * time pass, prints each screen, and passes the user's taps, typing and back presses from standard
 * input. Run in-process so that it reads the terminal (README):
 * mvn -B -q test -Dtest=StartApp -DforkCount=0 -Drobolectric.usePreinstrumentedJars=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private String shown = "";
    private int toasts;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        System.setProperty("api.base.url", server.baseUrl());
        System.setProperty("oss.endpoint", server.ossEndpoint());
        android.app.Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            settle();
            System.out.print("> ");
            String line = in.readLine();
            if (line == null || line.trim().equals("quit") || top() == null) {
                break;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] words = line.trim().split("\\s+", 3);
            View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
            if (words[0].equals("click") && words.length > 1) {
                View view = find(root, line.trim().substring(6).trim(), false);
                if (view == null) {
                    System.out.println("no such text");
                } else {
                    view.performClick();
                }
            } else if (words[0].equals("type") && words.length == 3) {
                View view = find(root, words[1], true);
                if (view == null) {
                    System.out.println("no such input");
                } else {
                    ((EditText) view).setText(words[2]);
                }
            } else if (words[0].equals("back")) {
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
            } else {
                System.out.println("commands: click TEXT | type HINT TEXT | back | quit");
            }
        }
        server.stop();
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Lets about a second pass, starting the screens asked for and dropping finished ones. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ActivityController<?> controller : new ArrayList<>(screens)) {
                Intent next = shadowOf(controller.get()).getNextStartedActivity();
                if (next != null) {
                    launch(next);
                }
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    screens.remove(controller);
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                launch(next);
            }
        }
        print();
    }

    private Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    private Dialog dialog() {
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
        if (!out.toString().equals(shown)) {
            shown = out.toString();
            System.out.print(shown);
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append("  [").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first shown view with this text (or hint), taken up to the nearest view that takes taps. */
    private static View find(View view, String text, boolean input) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (view instanceof EditText) == input) {
            CharSequence shown = input ? ((EditText) view).getHint() : ((TextView) view).getText();
            View target = view;
            while (!input && !target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (shown != null && shown.toString().trim().equals(text) && (input || target.isClickable())) {
                return target;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, input);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
