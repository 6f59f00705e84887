/*
 * Feeds Firebase messages and a new push token into TeltetoFirebaseMessagingService and checks
 * their effects. A message is expected to be stored in the push box, counted, shown as a
 * notification, and routed back to MainActivity when tapped through PushEventReceiver. A new token
 * is expected to be saved and registered with the stub server under the device id. message builds
 * a data message with a fixed body, push type and content number, and shownNotification requires
 * exactly one posted notification. Each test builds its own service with Robolectric; the push
 * box, application count and stub server are shared.
 */
package com.telteto.android.fcm;

import static com.telteto.android.StubServerSupport.server;
import static com.telteto.android.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.config.GlobalAppDefine;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.database.PushBoxManager;
import com.telteto.android.dto.PushDto;
import com.telteto.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static TeltetoFirebaseMessagingService service() {
        return Robolectric.buildService(TeltetoFirebaseMessagingService.class).create().get();
    }

    /**
     * Only title, landing URL and image URL vary; an empty string stands for an absent value in
     * the tests below.
     */
    private static RemoteMessage message(String title, String landingUrl, String imageUrl) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", title).addData("message", "Ten percent off today")
                .addData("landingUrl", landingUrl).addData("imageUrl", imageUrl)
                .addData("pushType", "P3").addData("contentNo", "77").build();
    }

    private Notification shownNotification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is required, so a leftover or duplicate one fails the test.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void messageIsStoredCountedShownAndItsTapOpensTheLandingUrl() throws Exception {
        // Login info is saved before the message arrives so it is stored under this user and
        // listed by getAllPushMessage, unlike the logged-out case below.
        TeltetoPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", false, true, 1001);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.mainWebview);

        service().onMessageReceived(message("Coupon", "https://www.store.example/coupon/77", ""));

        List<PushDto> box = PushBoxManager.getInstance().getAllPushMessage();
        assertEquals(1, box.size());
        assertEquals("Coupon", box.get(0).getTitle());
        assertEquals("77", box.get(0).getContentNo());
        assertEquals("P3", box.get(0).getPushType());
        assertEquals(1, box.get(0).getIsread());
        assertEquals(1, ((MyApplication) app).getPushCount());
        // The new count reaches the open page only once the main looper runs, as setNotiInfo('1').
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("javascript:setNotiInfo('1')", shadowOf(web).getLastLoadedUrl());

        Notification notification = shownNotification();
        assertEquals("Coupon", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Ten percent off today", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // With an empty image URL the notification uses BigTextStyle.
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));

        // The tap: the system delivers the notification's broadcast to PushEventReceiver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushEventReceiver.class.getName(), tap.getComponent().getClassName());
        new PushEventReceiver().onReceive(app, tap);
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The receiver's intent is delivered to the running main screen, which loads the landing
        // URL in its WebView.
        controller.newIntent(toMain);
        assertEquals("https://www.store.example/coupon/77", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void untitledMessageWithImageShowsTheAppNameAndBigPicture() {
        // An empty title falls back to the app name, and a non-empty image URL selects
        // BigPictureStyle even though the stub server serves no image at that path.
        service().onMessageReceived(message("", "", server.baseUrl() + "/no-such-image.png"));
        Notification notification = shownNotification();
        assertEquals(app.getString(R.string.app_name), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // Logged out: stored without a user, so no user's box lists it.
        assertEquals(0, PushBoxManager.getInstance().getAllPushMessage().size());
        // The count still rises when the message is stored without a user.
        assertEquals(1, ((MyApplication) app).getPushCount());
    }

    @Test
    public void newTokenIsSavedAndRegistered() {
        service().onNewToken("fcm-token-1");
        String deviceId = Utils.getNewUUID();
        // A first start's device id is a random UUID without its hyphens.
        assertTrue(deviceId.matches("[0-9a-f]{12}4[0-9a-f]{3}[89ab][0-9a-f]{15}"));
        // Registration runs after onNewToken returns, so it is polled on the stub server by device
        // id.
        assertTrue(waitFor(() -> server.pushRegistration(deviceId) != null));
        Map<String, Object> registration = server.pushRegistration(deviceId);
        // The server must record the token as registId with device type ANDROID, and the token
        // must also be kept in preferences.
        assertEquals("fcm-token-1", registration.get("registId"));
        assertEquals("ANDROID", registration.get("deviceType"));
        assertEquals("fcm-token-1", TeltetoPreferenceManager.getInstance().getPushRegistID());
    }
}
