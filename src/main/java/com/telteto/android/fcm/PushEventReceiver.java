/*
 * Turns the broadcast sent when a push notification is tapped into a launch of MainActivity.
 * onReceive copies the title, message and landing URL extras onto a MainActivity intent marked as
 * a push, asks createPendingIntent to wrap it, and sends the result at once. createPendingIntent
 * chooses how the activity is reached: it reuses the existing task when the app is running, or
 * builds a back stack when it is not.
 */
package com.telteto.android.fcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.Utils;

public class PushEventReceiver extends BroadcastReceiver {
    public static final String EVENT_PUSH_INTENT = "com.telteto.android.push.event";

    public PushEventReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String title = intent.getStringExtra(GlobalAppDefine.PUSH_TITLE);
        final String message = intent.getStringExtra(GlobalAppDefine.PUSH_MESSAGE);
        final String url = intent.getStringExtra(GlobalAppDefine.PUSH_LANDING_URL);
        // The application context is used for both the intent and the PendingIntent, so nothing
        // depends on the receiver's short-lived context.
        Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        notificationIntent.putExtra(GlobalAppDefine.PUSH_IS_PUSH, true);
        notificationIntent.putExtra(GlobalAppDefine.PUSH_TITLE, title);
        notificationIntent.putExtra(GlobalAppDefine.PUSH_MESSAGE, message);
        notificationIntent.putExtra(GlobalAppDefine.PUSH_LANDING_URL, url);
        PendingIntent pendingIntent = createPendingIntent(context.getApplicationContext(), notificationIntent);
        // createPendingIntent returns null only for a null intent, and the intent here is always
        // built just above. The check matters only if that helper changes.
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A PendingIntent that was already cancelled is logged and dropped, so the tap
                // then opens nothing.
                e.printStackTrace();
            }
        }
    }

    public final PendingIntent createPendingIntent(Context context, Intent intent) {
        PendingIntent result = null;
        if (intent != null) {
            // This branch is taken when Utils.isRunningApplication reports the app as running. The
            // flags bring the existing MainActivity forward and clear the activities above it,
            // instead of stacking a second copy.
            if (Utils.isRunningApplication(context)) {
                CustomLog.d("PendingIntent App isRunning");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
                // onReceive sends it immediately, so that is enough.
                result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            } else {
                CustomLog.d("PendingIntent App Not Running");
                // When the app is not running, a synthetic stack is built: MainActivity's declared
                // parents, then a plain MainActivity, then the push intent on top. Pressing back
                // from the push screen therefore lands in the app rather than leaving it.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                taskStackBuilder.addParentStack(MainActivity.class);
                taskStackBuilder.addNextIntent(new Intent(context.getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                taskStackBuilder.addNextIntent(intent);
                result = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
            }
        }
        // Returns null when the intent is null.
        return result;
    }


}
