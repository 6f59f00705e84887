/*
 * Robolectric tests of the push inbox screen. Each test logs a user in, stores pushes through the
 * shared PushBoxManager singleton, then builds PushBoxActivity and reads its rows after forcing a
 * full layout. The tests check four things: that a tapped link travels back to the main screen's
 * WebView, that only the user's pushes appear ten at a time behind a footer, that an empty box
 * shows the empty view, and that tag images, content images, read-marking and the badge broadcast
 * behave. The last test checks that storing and listing pushes leave no cursor unclosed.
 */
package com.telteto.android.activityPushBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.telteto.android.MyApplication;
import com.telteto.android.R;
import com.telteto.android.StubServerSupport;
import com.telteto.android.activityMain.MainActivity;
import com.telteto.android.config.TeltetoPreferenceManager;
import com.telteto.android.database.PushBoxManager;
import com.telteto.android.dto.PushDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushBoxTest {

    /**
     * The Robolectric application, used to load drawables, read sent broadcasts and, cast to
     * MyApplication, read the unread push count.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every stored push has isread 1, so it counts as unread until the box is opened; the date
     * decides row order, newest first.
     */
    private static void store(int userNo, long date, String title, String url, String type, String image) {
        PushDto dto = new PushDto();
        dto.setTitle(title);
        dto.setMessage("m " + title);
        dto.setDate(date);
        dto.setIsread(1);
        dto.setLandingUrl(url);
        dto.setPushType(type);
        dto.setImageUrl(image);
        dto.setUserNo(userNo);
        PushBoxManager.getInstance().insertPushData(dto);
    }

    private static void logIn(int userNo) {
        // The box lists only this user's pushes, so tests log in before building PushBoxActivity.
        TeltetoPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", false, true, userNo);
    }

    /** Lays every row out (a tall window) so each one can be read and tapped. */
    private static RecyclerView rows(PushBoxActivity box) {
        RecyclerView rv = box.findViewById(R.id.pushbox_recyclerview);
        // A 40000-pixel exact height makes the RecyclerView bind a holder for every position;
        // without it, off-screen positions have no holder and row() would throw a
        // NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 40000);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // Holders exist only for laid-out positions, so call rows() again after the adapter
        // changes.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.text_push_title)).getText().toString();
    }

    @Test
    public void tappedPushReturnsItsLandingUrlToTheMainScreen() {
        logIn(1001);
        store(1001, 1000L, "no link", "", "P1", null);
        store(1001, 2000L, "with link", "https://www.store.example/event/7", "P2", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.findViewById(R.id.mainWebview);
        // Calling the WebView client with the custom-scheme URL whose menu is pushbox stands for a
        // page link; the main screen should start the box for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wooricoopkr://app?menu=pushbox");

        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PushBoxActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The box is built from the captured intent so its result can be handed back against that
        // same request.
        PushBoxActivity box = Robolectric.buildActivity(PushBoxActivity.class, opened.intent).setup().get();
        RecyclerView rv = rows(box);
        // The push dated 2000 comes before the one dated 1000.
        assertEquals("with link", title(rv, 0));

        // The push with an empty landing URL keeps the box open when tapped; only the linked one
        // finishes it.
        row(rv, 1).performClick();
        assertFalse(box.isFinishing());
        row(rv, 0).performClick();
        assertTrue(box.isFinishing());

        Intent result = shadowOf(box).getResultIntent();
        // Delivering the box's result to the main screen makes it load the returned URL into its
        // WebView.
        shadowOf(main).receiveResult(opened.intent, shadowOf(box).getResultCode(), result);
        assertEquals("https://www.store.example/event/7", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void showsOnlyTheUsersPushesNewestFirstTenAtATime() {
        logIn(1001);
        for (int i = 1; i <= 25; i++) {
            // Dates run from 1000 to 25000, so "push 25" is the newest.
            store(1001, i * 1000L, "push " + i, "", null, null);
        }
        // This push from another user is newer than all of them and still must not appear.
        store(2002, 99000L, "other user", "", null, null);

        PushBoxActivity box = Robolectric.buildActivity(PushBoxActivity.class).setup().get();
        RecyclerView rv = rows(box);
        // 11 is ten pushes plus the footer row: "push 25" down to "push 16".
        assertEquals(11, box.adapter.getItemCount());
        assertEquals("push 25", title(rv, 0));
        assertEquals("push 16", title(rv, 9));
        View footer = row(rv, 10).findViewById(R.id.layout_button_push_detail_open);
        assertEquals(View.VISIBLE, footer.getVisibility());

        row(rv, 10).findViewById(R.id.button_pushbox_detail_open).performClick();
        // Tapping the footer adds the next ten, giving 21 items; position 19 is push 25 − 19 =
        // "push 6".
        rv = rows(box);
        assertEquals(21, box.adapter.getItemCount());
        assertEquals("push 6", title(rv, 19));

        row(rv, 20).findViewById(R.id.button_pushbox_detail_open).performClick();
        rv = rows(box);
        // All 25 pushes plus the footer make 26; the footer row stays, but its open button is
        // hidden once nothing is left.
        assertEquals(26, box.adapter.getItemCount());
        assertEquals("push 1", title(rv, 24));
        assertEquals(View.GONE, row(rv, 25).findViewById(R.id.layout_button_push_detail_open).getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void emptyBoxShowsTheEmptyView() {
        logIn(1001);
        // Only another user's push exists, so the logged-in user's box is empty.
        store(2002, 1000L, "other user", "", null, null);
        PushBoxActivity box = Robolectric.buildActivity(PushBoxActivity.class).setup().get();
        assertEquals(View.VISIBLE, box.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.pushbox_recyclerview).getVisibility());
    }

    @Test
    public void rowsShowTagsAndImagesAndOpeningMarksAllRead() {
        logIn(1001);
        store(1001, 4000L, "update", "", "P1", null);
        // Only "news" carries an image URL, served by the stub server.
        store(1001, 3000L, "news", "", "P2", StubServerSupport.server.splashUrl());
        store(1001, 2000L, "coupon", "", "P3", null);
        store(1001, 1000L, "plain", "", null, null);
        MyApplication application = (MyApplication) app;
        // The count reflects the four pushes stored so far, all with isread 1.
        assertEquals(4, application.getPushCount());
        // P9 is not a known tag type; dated 500, it becomes row 4, below "plain".
        store(1001, 500L, "event", "", "P9", null);

        PushBoxActivity box = Robolectric.buildActivity(PushBoxActivity.class).setup().get();
        RecyclerView rv = rows(box);
        // P1, P2 and P3 map to the update, news and coupon tags in rows 0 to 2; constant states
        // are compared because each getDrawable call returns a new instance.
        int[] tags = {R.drawable.push_tag_update, R.drawable.push_tag_news, R.drawable.push_tag_coupon};
        for (int i = 0; i < 3; i++) {
            ImageView tag = row(rv, i).findViewById(R.id.imageview_push_tag);
            assertEquals(View.VISIBLE, tag.getVisibility());
            assertSame(app.getDrawable(tags[i]).getConstantState(), tag.getDrawable().getConstantState());
        }
        assertEquals(View.GONE, row(rv, 3).findViewById(R.id.imageview_push_tag).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.imageview_push_contents).getVisibility());
        // Row 0 has no image URL, so its content image is hidden.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.imageview_push_contents).getVisibility());
        // an unknown type shows no tag, also on a row reused from a tagged one
        RecyclerView.ViewHolder reused = rv.findViewHolderForAdapterPosition(0);
        // Rebinding row 0's holder, which showed the update tag, with position 4 (type P9) checks
        // that the old tag is hidden rather than left in place.
        box.adapter.onBindViewHolder(reused, 4);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.imageview_push_tag).getVisibility());

        // Opening the box marked everything read; the badge follows to 0 and the launcher is told.
        assertEquals(0, application.getPushCount());
        List<PushDto> stored = PushBoxManager.getInstance().getAllPushMessage();
        for (PushDto dto : stored) {
            assertEquals(0, dto.getIsread());
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the badge update, carrying a count of 0.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        // No row was tapped, so the box set no result.
        assertNull(shadowOf(box).getResultIntent());
    }

    private static long openCursors() {
        // Counts the errors CloseGuard recorded for resources never closed whose message mentions
        // a Cursor.
        return ShadowCloseGuard.getErrors().stream().filter(t -> t.getMessage().contains("Cursor")).count();
    }

    @Test
    public void storingAndListingPushesClosesTheirCursors() {
        logIn(1001);
        // Resetting drops errors recorded by earlier tests, so only this store and listing are
        // counted.
        ShadowCloseGuard.reset();
        store(1001, 1000L, "plain", "", null, null);
        Robolectric.buildActivity(PushBoxActivity.class).setup();
        assertEquals(0, openCursors());
    }
}
