/*
 * Checks the JSON calls Unity makes through callNativeMethod and callNativeMethodWithReturn on a
 * launched UnityPlayerActivity. Each call is an object keyed by action, and the activity answers
 * either with a return value or with messages that Harness.unity reads back. Robolectric shadows
 * play the vibrator, clipboard, package manager, media store and connectivity. Two helpers take
 * away a granted permission and then deliver the permission dialog's answer, so both branches of
 * the camera check can be driven.
 */
package com.braviza.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.braviza.Harness;
import com.braviza.activity.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Unity's device calls, made on the launched activity as Unity makes them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    /**
     * Set by a fresh launch before each test, so Unity's message list starts from that launch
     * alone.
     */
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        activity = Harness.launch(UnityPlayerActivity.class).get();
    }

    /**
     * Sends a call with only an action field and returns the activity's string answer.
     */
    private String ask(String action) {
        return activity.callNativeMethodWithReturn("{\"action\":\"" + action + "\"}");
    }

    @Test
    public void regUnityBridgeRetargetsLaterMessages() {
        try {
            // Messages after regUnityBridge go to the named game object and function. One message
            // from the launch sits at index 0, so the two camera answers are at indexes 1 and 2.
            activity.callNativeMethod("{\"action\":\"regUnityBridge\",\"gameObjectName\":\"G\",\"functionName\":\"F\"}");
            activity.callNativeMethod("{\"action\":\"checkCameraPermission\"}");
            // Without functionName the gameObjectName is still replaced.
            activity.callNativeMethod("{\"action\":\"regUnityBridge\",\"gameObjectName\":\"H\"}");
            activity.callNativeMethod("{\"action\":\"checkCameraPermission\"}");
            List<String[]> sent = UnityPlayer.messages;
            assertArrayEquals(new String[]{"G", "F"}, new String[]{sent.get(1)[0], sent.get(1)[1]});
            assertArrayEquals(new String[]{"H", "F"}, new String[]{sent.get(2)[0], sent.get(2)[1]});
        } finally {
            // Done in finally so that a failing assert does not leave later messages addressed to
            // G or H.
            activity.callNativeMethod("{\"action\":\"regUnityBridge\",\"gameObjectName\":\"GameManager\","
                    + "\"functionName\":\"HandleNativeMessage\"}");
        }
    }

    @Test
    public void vibrateTakesSecondsOrAPattern() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // A pattern with an entry that is not a number is dropped, and the vibrator does not
        // start.
        activity.callNativeMethod("{\"action\":\"vibrate\",\"type\":\"2\",\"pattern\":[0,\"x\"]}");
        assertFalse(shadowOf(vibrator).isVibrating());
        // With no type, the vibration lasts one second.
        activity.callNativeMethod("{\"action\":\"vibrate\"}");
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        // Type 1 reads time in seconds: 3 becomes 3000 ms.
        activity.callNativeMethod("{\"action\":\"vibrate\",\"type\":\"1\",\"time\":3}");
        assertEquals(3000, shadowOf(vibrator).getMilliseconds());
        // Type 2 converts each pattern entry from seconds to milliseconds, [0,1,2] to
        // [0,1000,2000]; repeat true gives repeat index 1.
        activity.callNativeMethod("{\"action\":\"vibrate\",\"type\":\"2\",\"pattern\":[0,1,2],\"repeat\":true}");
        assertArrayEquals(new long[]{0, 1000, 2000}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void copyToClipboardTakesTheChannelOnly() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Only the channel field is copied; a call carrying only text leaves the clip at ch-7.
        activity.callNativeMethod("{\"action\":\"CopyToClipboard\",\"channel\":\"ch-7\"}");
        activity.callNativeMethod("{\"action\":\"CopyToClipboard\",\"text\":\"other\"}");
        assertEquals("ch-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Robolectric grants the app every permission its manifest requests; this takes one away. */
    private void revoke(String permission) {
        // Blanking the permission's entry in requestedPermissions makes Robolectric treat it as
        // not granted, while the array keeps its length.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(permission)] = "";
    }

    /** Answers the permission request that the app made, as Android's permission dialog does. */
    private void answer(String permission, int grant) {
        // The app's permission request shows up as a started activity. Returning a result to it
        // with the names and results extras is how Robolectric delivers
        // onRequestPermissionsResult.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    private String scanResult() throws Exception {
        // Reads the latest onOpenScanView message, so each step reads its own answer.
        List<JSONObject> sent = Harness.unity("onOpenScanView");
        return sent.get(sent.size() - 1).getString("result");
    }

    @Test
    public void checkCameraPermissionAnswersUnityWithAndroidsAnswer() throws Exception {
        String check = "{\"action\":\"checkCameraPermission\"}";
        // Already granted: the answer 1 comes at once, without a request.
        activity.callNativeMethod(check);
        assertEquals("1", scanResult());

        revoke(Manifest.permission.CAMERA);
        // Revoked: the app asks for the permission, and a grant answers 1.
        activity.callNativeMethod(check);
        answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals("1", scanResult());

        // When the rationale may be shown, a denial answers -1 and shows a toast, and no settings
        // screen opens.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.callNativeMethod(check);
        answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals("-1", scanResult());
        assertEquals("没有权限无法开启摄像头", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // When there is no rationale to show, a denial answers -1 and opens this package's details
        // page in Settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.callNativeMethod(check);
        answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals("-1", scanResult());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.braviza.zmsl_37", settings.getData().toString());
    }

    @Test
    public void selectFromAlbumSendsThePickedImagesPath() throws Exception {
        String select = "{\"action\":\"selectFromAlbum\"}";
        // When nothing can handle the pick intent, the app shows a toast and starts nothing.
        activity.callNativeMethod(select);
        assertEquals("打开相册失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Once a resolver is registered for ACTION_PICK on external images, the app starts the
        // pick for result with request code 101.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, new ResolveInfo());
        activity.callNativeMethod(select);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());

        // Inserts an image into the shadow media store to act as the picked one, and reads its
        // DATA column, which is the path the app must send.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        String path;
        try (Cursor cursor = activity.getContentResolver().query(picked, null, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        // Returns the content URI as the pick result; the app resolves it to the file path and
        // sends that in onSelectPhotoFinished.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(path, Harness.unity("onSelectPhotoFinished").get(0).getString("path"));
    }

    /**
     * Native graphics, so that the bitmap really encodes to PNG and decodes again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageToGalleryWritesAJpegIntoTheMediaStore() throws Exception {
        // The source is a 4x4 PNG in the app's files dir.
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Saving must leave exactly one non-empty .jpg under DCIM/Camera and one row in the media
        // store, and it ends with a confirming toast.
        activity.callNativeMethod("{\"action\":\"saveImageToGallery\",\"path\":\"" + image + "\"}");
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queriesAnswerFromTheDevice() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network the answer is -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("-1", ask("getNetworkType"));
        // A mobile network with subtype 13 answers 0 and is named 4G LTE.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        assertEquals("0", ask("getNetworkType"));
        assertEquals("4G LTE", activity.getNetworkName());
        // Wi-Fi answers 1, both from getNetworkType and in the networkType field of
        // getNetworkAndBatteryInfo, and the network name is then the SSID.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", ask("getNetworkType"));
        assertEquals("1", new JSONObject(ask("getNetworkAndBatteryInfo")).getString("networkType"));
        assertEquals(activity.getDeviceSSID(), activity.getNetworkName());

        // The version name and code come from the package, 1.0.11 and 134, and both are returned
        // as strings.
        JSONObject version = new JSONObject(ask("getVersionCodeInfo"));
        assertEquals("1.0.11", version.getString("versionName"));
        assertEquals("134", version.getString("versionCode"));
        // Memory is returned as two whole megabyte counts in the form "mem: N M / N M".
        assertTrue(ask("getMemoryInfo").matches("mem: \\d+M / \\d+M"));
        assertEquals(String.valueOf(activity.getWindowManager().getDefaultDisplay().getRefreshRate()),
                ask("getRefreshRate"));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                ask("getAndroidId"));
        // In this environment the advertising id is empty, the device id and UUID are both nouuid,
        // and screenCapture asked by return answers -1.
        assertEquals("", ask("getGaId"));
        assertEquals("nouuid", ask("getDeviceId"));
        assertEquals("nouuid", ask("getUUID"));
        assertEquals("-1", ask("screenCapture"));
        // Malformed JSON and a call without an action field both answer an empty string instead of
        // throwing.
        assertEquals("", activity.callNativeMethodWithReturn("{\"action\":"));
        assertEquals("", activity.callNativeMethodWithReturn("{\"type\":\"getGaId\"}"));

        JSONObject device = new JSONObject(activity.getDeviceInfo());
        assertEquals("zmsl", device.getString("appName"));
        assertEquals("134", device.getString("appBuildVersion"));
        // Must match whether the host JVM's os.arch contains 64.
        assertEquals(System.getProperty("os.arch").contains("64"), activity.isUsing64Bit());
        // Hiding the navigation bar sets immersive sticky on the decor view.
        activity.hideNavigationBar();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }
}
