package com.braviza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.braviza.activity.UnityPlayerActivity;
import com.braviza.core.BaseActivity_Sea;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app in Robolectric (UnityPlayerActivity, or BaseActivity_Sea with
 * -Dactivity=BaseActivity_Sea; -Dobb=ZIP installs ZIP as its main expansion file; -Dsdcard=DIR
 * copies DIR's files to shared storage, which {sdcard} in a call names), lets the SDK init and the
 * 5 s splash pass, then calls the activity's public methods by name as Unity does,
 * one a line of the file -Dcalls names: "method [string]". It prints each return value, every
 * message the app sent to Unity and to the SDK, its toasts and the activities it started. Asserts
 * nothing; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int unitySeen;
    private int sdkSeen;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Class<? extends Activity> activityClass = "BaseActivity_Sea".equals(System.getProperty("activity"))
                ? BaseActivity_Sea.class : UnityPlayerActivity.class;
        Activity activity = Harness.launch(activityClass).get();
        System.out.println("started " + activityClass.getSimpleName());
        ShadowLog.getLogsForTag("CrashReport").forEach(item -> System.out.println("  crash reporting: " + item.msg));
        String obb = System.getProperty("obb");
        if (obb != null) {
            // The main expansion file, where the store puts it before the game starts reading.
            File dest = new File((String) find(activityClass, "getObbPath", 0).invoke(activity));
            Files.copy(Paths.get(obb), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("expansion file " + dest);
        }
        File sdcard = Environment.getExternalStorageDirectory();
        String files = System.getProperty("sdcard");
        if (files != null) {
            // Files a user put on the device's shared storage.
            for (File file : new File(files).listFiles()) {
                Files.copy(file.toPath(), new File(sdcard, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        printSent(activity);
        String calls = System.getProperty("calls");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.replace("{sdcard}", sdcard.getPath()).split(" ", 2);
            Object[] args = parts.length == 1 ? new Object[0] : new Object[]{parts[1]};
            System.out.println("> " + line);
            Method method = find(activityClass, parts[0], args.length);
            if (method == null) {
                System.out.println("no public method " + parts[0] + " with " + args.length + " argument(s)");
                continue;
            }
            try {
                Object result = method.invoke(activity, args);
                Harness.idle(100);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + (result instanceof byte[]
                            ? new String((byte[]) result, StandardCharsets.UTF_8) : result));
                }
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
            printSent(activity);
        }
    }

    private static Method find(Class<?> type, String name, int argCount) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        return null;
    }

    private void printSent(Activity activity) {
        if (toastsSeen < ShadowToast.shownToastCount()) {
            // Robolectric gives the text of the latest toast only.
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + started);
        }
        List<String[]> messages = UnityPlayer.messages;
        for (; unitySeen < messages.size(); unitySeen++) {
            String[] message = messages.get(unitySeen);
            System.out.println("  to Unity " + message[0] + "." + message[1] + ": " + message[2]);
        }
        List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag("SQwanCore");
        for (; sdkSeen < sdk.size(); sdkSeen++) {
            System.out.println("  to SDK " + sdk.get(sdkSeen).msg);
        }
    }
}
