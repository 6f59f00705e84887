/*
 * Receives Firebase data messages, stores each one in the push box, and posts a system
 * notification that routes a tap through PushEventReceiver. It also sends refreshed FCM tokens to
 * the server. onMessageReceived turns the data map into a JSON string. handlePushMessage parses
 * that string into a PushDto, stamps the time, the unread state and the user, saves it, briefly
 * wakes the screen, and then calls showNotification. Tokens are stored in preferences before they
 * are POSTed, so the local copy exists even if the request fails.
 */
package com.telteto.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telteto.android.R;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.database.PushBoxManager;
import com.telteto.android.dto.PushDto;
import com.telteto.android.network.NetworkRequest;
import com.telteto.android.network.NetworkUtil;
import com.telteto.android.utils.CustomLog;
import com.telteto.android.utils.DateFormatUtil;
import com.telteto.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class TeltetoFirebaseMessagingService extends FirebaseMessagingService {

    public TeltetoFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        CustomLog.d("From: " + message.getFrom());
        if (!TeltetoPreferenceManager.getInstance().getIsMarketingPush()) {
        }
        // Each key of the FCM data map becomes a string field of the JSON object, which
        // NetworkUtil.parse then maps onto PushDto.
        String serverData = new JSONObject(message.getData()).toString();
        handlePushMessage(serverData);
    }

    @Override
    public void onMessageSent(String msgId) {
        CustomLog.e("onMessageSent() " + msgId);
        super.onMessageSent(msgId);
    }

    @Override
    public void onNewToken(String token) {
        CustomLog.d("Refreshed token: " + token);
        // Called by Firebase whenever the token changes, so each new token is registered again
        // through registerPushToken.
        registerPushToken(token);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        CustomLog.e("onSendError() " + msgId + ", " + e.toString());
        super.onSendError(msgId, e);
    }

    /**
     * Fetches the image synchronously on the calling thread. Returns null for a null or empty
     * path, on any IOException, or when BitmapFactory cannot decode the stream.
     */
    public final Bitmap downloadBitmap(String imagePath) {
        Bitmap bitmap = null;

        if (imagePath != null && imagePath.length() > 0) {
            try {
                InputStream in = (InputStream) new URL(imagePath).getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (IOException e1) {
            }
        }

        return bitmap;
    }


    public final void showNotification(PushDto push) {
        NotificationCompat.Builder mBuilder;
        String title = push.getTitle();
        // A push with no title is shown under the app name.
        if(TextUtils.isEmpty(title))
        {
            title = getResources().getString(R.string.app_name);
        }
        String message = push.getMessage();
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "Telteto_01";
        String channelName = "Telteto";
        // From Android O onward a notification must name a channel. The channel is created on
        // every call; creating one that already exists with the same id does not reset importance
        // the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notiManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        // A non-empty image URL selects the big-picture layout. The bitmap may be null when the
        // download failed, and the text fields are still set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(push.getImageUrl())) {
            Bitmap bitmap = downloadBitmap(push.getImageUrl());
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(title).setSummaryText(message))
                    .setTicker(message)
                    .setContentTitle(title).setContentText(message).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setTicker(message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }


        // A tap is delivered as a broadcast to PushEventReceiver, which carries the title, message
        // and landing URL on to MainActivity.
        Intent notificationIntent = new Intent(this, PushEventReceiver.class);
        notificationIntent.putExtra(GlobalAppDefine.PUSH_TITLE, title);
        notificationIntent.putExtra(GlobalAppDefine.PUSH_MESSAGE, message);
        notificationIntent.putExtra(GlobalAppDefine.PUSH_LANDING_URL, push.getLandingUrl());
        // The request code is the current time as HHmmss, for example 14:05:09 gives 140509.
        // Pushes in different seconds therefore get distinct PendingIntents and do not overwrite
        // each other's extras, while two pushes in the same second share one.
        int pushNo = Utils.parseInt(DateFormatUtil.getCurrentDateTimeFormat("HHmmss"));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(TeltetoFirebaseMessagingService.this, pushNo, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pendingIntent);
        // Notification id 0 is fixed, so each new push replaces the notification currently shown.
        notiManager.notify(0, mBuilder.build());
    }

    public final void handlePushMessage(String rawPushData) {


        PushDto pushDto = NetworkUtil.parse(rawPushData, PushDto.class);
        // Payloads that do not parse into a PushDto are dropped without storing or notifying.
        if (pushDto == null) {
            return;
        }
        pushDto.setDate(System.currentTimeMillis());
        // The message is saved unread (isread 1 means unread in PushBoxDB).
        pushDto.setIsread(1);
        // A stored user number of -1 is treated as "no user", and the push keeps whatever user
        // number it was parsed with.
        if (!TeltetoPreferenceManager.getInstance().getUserNo().equals(-1)) {
            pushDto.setUserNo(TeltetoPreferenceManager.getInstance().getUserNo());
        }
        // insertPushData fills an empty title with its placeholder; the notification keeps the
        // received one so it can fall back to the app name.
        String receivedTitle = pushDto.getTitle();
        PushBoxManager.getInstance().insertPushData(pushDto);
        pushDto.setTitle(receivedTitle);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A wake lock is reference-counted by default. The untimed acquire and the release cancel
        // out, leaving the timed acquire, so the screen is switched on and held for up to 10
        // seconds.
        PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), TeltetoFirebaseMessagingService.class.getPackage().getName());
        wakeLock.acquire();
        wakeLock.acquire(10 * 1000);
        wakeLock.release();

        showNotification(pushDto);
    }


    public final void registerPushToken(String token) {
        // The token is saved locally first. The POST passes no listener, so its outcome is neither
        // checked nor retried.
        TeltetoPreferenceManager.getInstance().setPushRegistID(token);
        NetworkRequest networkRequest = new NetworkRequest(TeltetoFirebaseMessagingService.this);
        networkRequest.addParam("registId", token);
        networkRequest.addParam("deviceType", "ANDROID");
        // deviceId is taken fresh from Utils.getNewUUID on every registration.
        networkRequest.addParam("deviceId", Utils.getNewUUID());
        networkRequest.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_REGIST_PUSH, null);
    }
}
