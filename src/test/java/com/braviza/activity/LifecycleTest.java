/*
 * Drives UnityPlayerActivity and BaseActivity_Sea through Robolectric's lifecycle controller, key
 * and touch dispatch, connectivity broadcasts and the exit dialog. It then checks what arrived in
 * the player's recorded calls, the SDK's log and Unity's message list. Launching goes through
 * Harness, which clears Unity's messages first, so each test sees only the messages it caused; the
 * shell test clears them itself.
 */
package com.braviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.braviza.Harness;
import com.braviza.core.BaseActivity_Sea;
import com.braviza.core.NetWorkStateReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Lifecycle and input, the back key, network changes and the BaseActivity_Sea shell. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * True while a NetWorkStateReceiver is registered on the application; the activity adds it on
     * resume and removes it on pause, as the checks around pause and resume show.
     */
    private static boolean receiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetWorkStateReceiver);
    }

    @Test
    public void lifecycleAndInputReachThePlayerAndTheSdk() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Harness.launch(UnityPlayerActivity.class);
        UnityPlayerActivity activity = controller.get();
        UnityPlayer player = (UnityPlayer) shadowOf(activity).getContentView();
        assertTrue(receiverRegistered());
        controller.pause();
        assertFalse(receiverRegistered());
        controller.resume();
        assertTrue(receiverRegistered());
        // Copies the current configuration so that only the orientation differs; the player then
        // records it as configurationChanged 1, the value of ORIENTATION_PORTRAIT.
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        controller.windowFocusChanged(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.pause().stop().destroy();
        // The player's calls, in order: the launch's resume and focus gain, the pause and resume
        // pair, the configuration change, the focus loss, the two key events and the one touch,
        // then the final pause, with destroy ending in quit.
        assertEquals(List.of("resume", "windowFocusChanged true", "pause", "resume", "configurationChanged 1",
                "windowFocusChanged false", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "pause", "quit"), player.calls);
        // Destroy also tells Unity that the game is quitting, and does so exactly once.
        assertEquals(1, Harness.unity("onQuit").size());
        // Harness.sdk matches the exact name or the name followed by a space, so
        // "onConfigurationChanged [1]" must match an argument list word for word. Only presence is
        // checked, not counts.
        for (String call : new String[]{"onStart", "onResume", "onPause", "onStop", "onDestroy",
                "onConfigurationChanged [1]", "onWindowFocusChanged [false]"}) {
            assertFalse(call, Harness.sdk(call).isEmpty());
        }
    }

    @Test
    public void backKeyShowsTheSdksExitDialogAndCancelKeepsTheGame() {
        UnityPlayerActivity activity = Harness.launch(UnityPlayerActivity.class).get();
        // A back key down is enough to bring up the exit dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative button cancels; after 100 ms of looper time the dialog is gone and the
        // activity is not finishing.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.idle(100);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Sets the shadow connectivity state for one network type and broadcasts CONNECTIVITY_ACTION,
     * as Android does on a change. It then idles 10 ms so the receiver's main-looper work runs
     * before the caller reads Unity's messages.
     */
    private static void network(int type, boolean connected) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.idle(10);
    }

    /**
     * Polls Unity's messages every 20 ms of real time, not looper time, until a networkClose
     * arrives or the limit passes, and returns the time waited; a result at or above the limit
     * means none came.
     */
    private static long waitForNetworkClose(long millis) throws Exception {
        long start = System.currentTimeMillis();
        while (Harness.unity("networkClose").isEmpty() && System.currentTimeMillis() - start < millis) {
            Thread.sleep(20);
        }
        return System.currentTimeMillis() - start;
    }

    @Test
    public void networkChangesReachUnity() throws Exception {
        Harness.launch(UnityPlayerActivity.class);
        // Mobile goes down, then Wi-Fi comes up twice. Only one networkChanged reaches Unity, so a
        // repeated state is not reported again, and its type is 1 for Wi-Fi.
        network(ConnectivityManager.TYPE_MOBILE, false);
        network(ConnectivityManager.TYPE_WIFI, true);
        network(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(1, Harness.unity("networkChanged").size());
        assertEquals("1", Harness.unity("networkChanged").get(0).getString("type"));

        // Lost, then back within a second: the countdown stops.
        network(ConnectivityManager.TYPE_WIFI, false);
        // One real second without a network, shorter than the close countdown.
        Thread.sleep(1000);
        network(ConnectivityManager.TYPE_MOBILE, true);
        // The second networkChanged reports mobile as type 0, and the countdown has stopped, so no
        // networkClose comes within the next 3.5 s.
        assertEquals("0", Harness.unity("networkChanged").get(1).getString("type"));
        assertTrue(waitForNetworkClose(3500) >= 3500);

        // This time the network is lost and stays lost, so networkClose must arrive between 2.9 s
        // and 5 s of real time.
        network(ConnectivityManager.TYPE_MOBILE, false);
        long waited = waitForNetworkClose(5000);
        assertTrue(waited > 2900 && waited < 5000);
    }

    @Test
    public void seaShellStartsThePlayerAtOnceAndServesUnity() throws Exception {
        UnityPlayer.messages.clear();
        // Built directly rather than through Harness, because the shell makes the player the
        // content view right at setup, and the player's first call is init 1.
        ActivityController<BaseActivity_Sea> controller = Robolectric.buildActivity(BaseActivity_Sea.class).setup();
        BaseActivity_Sea activity = controller.get();
        UnityPlayer player = (UnityPlayer) shadowOf(activity).getContentView();
        assertEquals("init 1", player.calls.get(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Crash reporting is set up with the package name, an app id and false, and is logged
        // under the CrashReport tag.
        assertEquals("initCrashReport com.braviza.zmsl_37 YOUR_BUGLY_APP_ID false",
                ShadowLog.getLogsForTag("CrashReport").get(0).msg);
        // The shell answers Unity's query itself by return value; 0 is the answer for a mobile
        // network.
        assertEquals("0", activity.callNativeMethodWithReturn("{\"action\":\"getNetworkType\"}"));
        controller.pause();
        // Setup's resume and the pause each reach Unity once, each under its own action.
        assertEquals(1, Harness.unity("onResume").size());
        assertEquals(1, Harness.unity("onPause").size());
    }
}
