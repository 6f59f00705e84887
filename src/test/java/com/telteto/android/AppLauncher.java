/*
 * Walks the app from the intro screen through every activity it starts, for at most eight steps,
 * printing each screen's visible texts, web view URLs and newly shown dialogs. A start of the
 * permission screen does not advance the walk: its buttons are pressed, its result code is handed
 * back to the starting screen, and that screen is examined again. The walk stops when a screen
 * starts nothing or an intent leaves the app, then lists every request the stub server received.
 */
package com.telteto.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telteto.android.activityPermission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: Android (Robolectric) creates MyApplication from the manifest, then launches
 * IntroActivity against the stub API server, and each screen the app reaches is printed. Where a
 * screen waits for the user (the permission consent), the first button of each page is pressed.
 * Run with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        System.out.println("stub API server: " + StubServerSupport.server.baseUrl());
        // setup runs create, start and resume, so the screen's startup work is queued before the
        // first settle.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(IntroActivity.class).setup();
        // Dialogs already printed, kept across screens so each dialog is printed once.
        Set<Dialog> shown = new HashSet<>();
        for (int step = 0; step < 8 && screen != null; step++) {
            Activity activity = screen.get();
            settle();
            print(activity, shown);
            // Taking the intent removes it, so the next pass on the same screen sees only later
            // starts.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                break;
            }
            ActivityController<? extends Activity> next = follow(started);
            if (next != null && next.get() instanceof PermissionActivity) {
                consent(next.get(), shown);
                // Returns the consent result to the starting screen as onActivityResult would,
                // then examines that screen again instead of moving on.
                shadowOf(activity).receiveResult(started, shadowOf(next.get()).getResultCode(), null);
                continue;
            }
            screen = next;
        }
        for (stubserver.ApiServer.Received r : StubServerSupport.server.requests()) {
            System.out.println("stub server received: " + r.method + " " + r.path);
        }
        // Stops the stub server once its received requests are printed.
        StubServerSupport.server.stop();
    }

    /** The permission screen waits for the user: press each page's OK, as a first-run user would. */
    private void consent(Activity permission, Set<Dialog> shown) {
        settle();
        print(permission, shown);
        // First page: the app-use permission OK, then the second page's OK.
        permission.findViewById(R.id.button_permission_using_app_ok).performClick();
        settle();
        print(permission, shown);
        permission.findViewById(R.id.button_ok).performClick();
        settle();
        System.out.println("   (consent given, the screen returns " + shadowOf(permission).getResultCode() + ")");
    }

    private ActivityController<? extends Activity> follow(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup();
        } catch (Exception e) {
            System.out.println("(leaves the app: " + intent + ")");
            return null;
        }
    }

    /** Lets the app's requests be answered by the stub server and the delayed steps run. */
    static void settle() {
        // Forty rounds, each advancing the main looper's clock 100 ms and pausing 20 ms of real
        // time so work on other threads, such as stub server answers, can post back; about four
        // seconds of app time in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(Activity activity, Set<Dialog> shown) {
        System.out.println("== screen: " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("   texts: " + texts);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // add returns false for a dialog printed before, so each dialog appears once.
            if (d.isShowing() && shown.add(d)) {
                StringBuilder dt = new StringBuilder();
                collect(d.getWindow().getDecorView(), dt);
                System.out.println("   dialog: " + dt);
            }
        }
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden view hides its whole subtree from the printout.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            out.append("[web: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("] ");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append('"').append(((TextView) v).getText()).append("\" ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
