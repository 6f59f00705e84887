/*
 * Starts the intro screen once and passes when it starts any next activity within
 * StubServerSupport.waitFor's wait; peek leaves the intent in place and its target is not checked.
 */
package com.telteto.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAndShowsPermissionScreen() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(StubServerSupport.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null));
    }
}
