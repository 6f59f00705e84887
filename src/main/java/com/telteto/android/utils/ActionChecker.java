/*
 * Refuses a second action on the same view id within one second of the last accepted one, through
 * one shared synchronized instance; a different view is accepted at once.
 */
package com.telteto.android.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Guards buttons against double taps: a second tap on the same view within the interval is
 * refused.
 */
public class ActionChecker {

    public static final long ACTION_INTERVAL = 1000;

    public static ActionChecker instance;

    public int lastViewId = View.NO_ID;
    public long lastActionTime = 0;

    public static synchronized ActionChecker getInstance() {
        if (instance == null) {
            instance = new ActionChecker();
        }
        return instance;
    }

    public synchronized boolean isPossibleAction(View view) {
        int viewId = (view != null) ? view.getId() : View.NO_ID;
        long now = SystemClock.elapsedRealtime();

        // At 5000 ms then 5900 ms on one view, 900 < 1000 refuses the tap; refused taps leave
        // lastActionTime unchanged.
        if (viewId == lastViewId && now - lastActionTime < ACTION_INTERVAL) {
            return false;
        }

        lastViewId = viewId;
        lastActionTime = now;
        return true;
    }
}
