/*
 * Checks app start from the launcher intent, which must resolve to SplashActivity. The consent
 * choice is kept as the boolean is_privacy_alert in the privacy_alert preferences: agreeing sets
 * it and leads to login after the splash delay, and closing finishes without setting it. With the
 * flag preset and a stored user, start goes straight to the main screen. A last test starts every
 * activity declared in the manifest.
 */
package com.renvolio.classcourse.teacher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.SharedPrefs;
import com.renvolio.classcourse.teacher.activity.LoginActivity;
import com.renvolio.classcourse.teacher.activity.MainActivity;
import com.renvolio.classcourse.teacher.activity.SplashActivity;
import com.renvolio.classcourse.teacher.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start from the manifest's launcher: the consent dialog on first start, then login or the main
 * screen; and every screen of the manifest opens with its resources and classes.
 */
public class LaunchTest extends AppTestBase {

    /**
     * Resolves the launcher intent through the package manager, so the test fails if the manifest
     * stops marking SplashActivity as the launcher.
     */
    private SplashActivity launch() {
        Intent intent = MyApp.getInstance2().getPackageManager().getLaunchIntentForPackage(MyApp.getInstance2().getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /**
     * Advances the main looper clock by two seconds, running anything posted with a delay within
     * that span.
     */
    private static void afterSplashDelay() {
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void firstStartAsksConsentThenLogsIn() {
        SplashActivity splash = launch();
        TextView desc = latestDialog().getWindow().findViewById(R.id.txtPrivacyDesc);
        CharSequence text = desc.getText();
        assertTrue(text.toString().contains("《服务协议》") && text.toString().contains("《隐私政策》"));
        // Exactly two clickable spans, one per agreement title; clicking the first opens
        // WebActivity while the dialog stays up for the agree tap.
        ClickableSpan[] links = ((android.text.Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(desc);
        follow(splash, WebActivity.class);

        click(latestDialog().getWindow().findViewById(R.id.txtAgree));
        assertTrue(new SharedPrefs("privacy_alert").getBoolean("is_privacy_alert"));
        afterSplashDelay();
        follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closingTheConsentEnds() {
        SplashActivity splash = launch();
        click(latestDialog().getWindow().findViewById(R.id.txtClose));
        assertTrue(splash.isFinishing());
        assertFalse(new SharedPrefs("privacy_alert").getBoolean("is_privacy_alert"));
    }

    /**
     * The preset flag skips the consent dialog, so only the stored user decides between login and
     * the main screen.
     */
    @Test
    public void laterStartWithAStoredUserOpensTheMainScreen() throws Exception {
        new SharedPrefs("privacy_alert").putBoolean("is_privacy_alert", true);
        loginAsNewTeacher();
        SplashActivity splash = launch();
        afterSplashDelay();
        follow(splash, MainActivity.class);
    }

    /**
     * Starts every declared activity with a bare intent and no extras; it passes as long as none
     * throws while starting.
     */
    @Test
    public void everyScreenOpens() throws Exception {
        loginAsNewTeacher();
        for (ActivityInfo screen : MyApp.getInstance2().getPackageManager()
                .getPackageInfo(MyApp.getInstance2().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            start(new Intent().setClassName(MyApp.getInstance2(), screen.name));
        }
    }
}
