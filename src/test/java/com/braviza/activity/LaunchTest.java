/*
 * Checks the launch order of UnityPlayerActivity: during setup the splash text view shows and the
 * SDK's init reaches Unity with status 1, and the Unity player replaces the splash only once 5 s
 * of main-looper time have passed.
 */
package com.braviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.braviza.Harness;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashShowsUntilInitAndFiveSecondsThenThePlayer() throws Exception {
        UnityPlayer.messages.clear();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The splash is the first child of the content view, and its text must be zmsl.
        assertEquals("zmsl", ((TextView) ((ViewGroup) shadowOf(activity).getContentView())
                .getChildAt(0)).getText().toString());
        assertEquals("1", Harness.unity("init").get(0).getString("statusCode"));
        // 4900 ms is just short of the 5 s splash, so the player must not be the content view yet;
        // the next 100 ms crosses the boundary.
        Harness.idle(4900);
        assertFalse((shadowOf(activity).getContentView() instanceof UnityPlayer));
        Harness.idle(100);
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
    }
}
