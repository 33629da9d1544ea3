package com.braviza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app in Robolectric as Android does, and reads what it sent to Unity and to the SDK. */
public final class Harness {
    private Harness() {
    }

    /**
     * Launches the activity on a device with shared storage and its DCIM folder, hands Android's
     * task list to the activity manager and lets 5 s pass.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        UnityPlayer.messages.clear();
        ShadowEnvironment.addExternalDir("storage");
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        Activity activity = controller.get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        idle(5000);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages sent to Unity with this action. */
    public static List<JSONObject> unity(String action) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                JSONObject json = new JSONObject(message[2]);
                if (action.equals(json.getString("action"))) {
                    found.add(json);
                }
            }
        }
        return found;
    }

    /** The calls that reached the SDK stand-in and start with this name. */
    public static List<String> sdk(String call) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SQwanCore")) {
            if (item.msg.equals(call) || item.msg.startsWith(call + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
