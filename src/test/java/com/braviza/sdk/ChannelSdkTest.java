/*
 * Checks the channel SDK bridge in both directions. Unity's JSON calls through callNativeMethod
 * turn into calls that the SDK logs under the SQwanCore tag, read back with Harness.sdk. The
 * listeners the app sets on SQwanCore.getInstance() are called directly to act as the SDK, and
 * their results are read as Unity messages with Harness.unity. Login state and gid/pid set by the
 * first path are checked through later isLogined and getGidPid calls.
 */
package com.braviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.braviza.Harness;
import com.braviza.activity.UnityPlayerActivity;
import com.braviza.core.ChannelManager;
import com.sqwan.msdk.SQwanCore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The channel SDK: Unity's calls to it and the SDK's own events. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        activity = Harness.launch(UnityPlayerActivity.class).get();
    }

    /**
     * Builds an object with the given action, with the extra fields spliced in after it, so fields
     * must begin with a comma or be empty.
     */
    private void call(String action, String fields) {
        activity.callNativeMethod("{\"action\":\"" + action + "\"" + fields + "}");
    }

    /**
     * Sends a call with only an action field and returns the activity's string answer.
     */
    private String ask(String action) {
        return activity.callNativeMethodWithReturn("{\"action\":\"" + action + "\"}");
    }

    @Test
    public void gameReadyLogsInThenLoginChangesAccount() throws Exception {
        // Not logged in before gameReady; two gameReady calls still log in only once.
        assertEquals("false", ask("isLogined"));
        call("gameReady", "");
        call("gameReady", "");
        assertEquals(1, Harness.sdk("login").size());
        // The login answer carries status 1, gid 1001 and pid 1, which getGidPid later returns as
        // a JSON object.
        JSONObject first = Harness.unity("login").get(0);
        assertEquals("1", first.getString("statusCode"));
        assertEquals("1001", first.getString("gid"));
        assertEquals("1", first.getString("pid"));
        assertEquals("true", ask("isLogined"));

        // Once logged in, login goes to changeAccount instead and sends Unity a second login
        // message with a new token.
        call("login", "");
        assertEquals(1, Harness.sdk("changeAccount").size());
        List<JSONObject> logins = Harness.unity("login");
        assertEquals(2, logins.size());
        assertNotEquals(first.getString("token"), logins.get(1).getString("token"));
        assertEquals("{\"gid\":\"1001\",\"pid\":\"1\"}", ask("getGidPid"));
        assertEquals("sq37", ask("getSdkFlag"));
    }

    /**
     * Order fields shared by the pay calls; isBaseCharge is appended per call.
     */
    private static final String ORDER = ",\"orderId\":\"o1\",\"money\":\"6\",\"productId\":\"p1\",\"extraData\":\"x\","
            + "\"playerId\":\"r1\",\"playerName\":\"Ann\",\"playerLevel\":\"3\",\"serverId\":\"s1\","
            + "\"serverName\":\"S1\",\"currencyName\":\"元宝\"";

    @Test
    public void payNamesTheProductAndIsAnsweredUnpaid() {
        // isBaseCharge true names the product 60 of the currency (money 6 times 10), and false
        // names a package built from the money. With the field missing, no pay call reaches the
        // SDK. Each logged call ends with money as a float and the ratio 10.
        call("pay", ORDER + ",\"isBaseCharge\":true");
        call("pay", ORDER + ",\"isBaseCharge\":false");
        call("pay", ORDER);
        assertEquals(List.of("pay [o1, 60元宝, 元宝, s1, S1, x, r1, Ann, 3, 6.0, 10]",
                "pay [o1, 6元礼包, 元宝, s1, S1, x, r1, Ann, 3, 6.0, 10]"), Harness.sdk("pay"));
        // The SDK's pay answer, code -1 unpaid, is logged under the ChannelSDK tag.
        assertTrue(ShadowLog.getLogsForTag("ChannelSDK").stream()
                .anyMatch(log -> log.msg.equals("SDK支付失败 code:-1 msg:unpaid")));
    }

    @Test
    public void withNoSdkRegisteredSdkMessagesAreIgnored() {
        // Once the registered SDK is cleared, SDK-bound calls do nothing and getGidPid answers an
        // empty string.
        ChannelManager.registerChannelSdk(null);
        call("uploadPlayerInfo", "");
        call("networkChanged", "");
        assertEquals("", ask("getGidPid"));
    }

    @Test
    public void uploadPlayerInfoGoesToTheCallForItsType() {
        String player = ",\"serverId\":\"s1\",\"serverName\":\"S1\",\"serverOpenTime\":\"100\",\"playerId\":\"r1\","
                + "\"playerName\":\"Ann\",\"playerLevel\":\"3\",\"balance\":\"9\",\"registerTs\":\"200\"";
        // Seconds, taken before the calls; a clock tick may pass meanwhile, so now+1 is also
        // accepted.
        long now = System.currentTimeMillis() / 1000;
        call("uploadPlayerInfo", player + ",\"uploadType\":\"login\"");
        call("uploadPlayerInfo", player + ",\"uploadType\":\"createRole\"");
        call("uploadPlayerInfo", player + ",\"uploadType\":\"levelUp\"");
        call("uploadPlayerInfo", player + ",\"uploadType\":\"logout\"");
        // A login upload goes to submitRoleInfo, with registerTs as roleCTime, serverOpenTime as
        // serverTime and -1 as roleLevelMTime.
        String login = Harness.sdk("submitRoleInfo").get(0);
        assertTrue(login, login.contains("roleCTime=200") && login.contains("roleLevelMTime=-1")
                && login.contains("roleId=r1") && login.contains("serverTime=100"));
        // createRole stamps roleCTime with the current second and leaves roleLevelMTime at -1.
        String created = Harness.sdk("creatRoleInfo").get(0);
        assertTrue(created, created.matches(".*roleCTime=(" + now + "|" + (now + 1) + ")\\D.*")
                && created.contains("roleLevelMTime=-1"));
        // levelUp stamps roleLevelMTime with the current second and keeps roleCTime at 200 from
        // registerTs.
        String levelUp = Harness.sdk("upgradeRoleInfo").get(0);
        assertTrue(levelUp, levelUp.matches(".*roleLevelMTime=(" + now + "|" + (now + 1) + ")\\D.*")
                && levelUp.contains("roleCTime=200"));
        // Four uploads give only three SDK calls, because logout maps to none of these three.
        assertEquals(3, Harness.sdk("submitRoleInfo").size() + Harness.sdk("creatRoleInfo").size()
                + Harness.sdk("upgradeRoleInfo").size());
    }

    @Test
    public void messagesReachTheSdk() throws Exception {
        call("showAgeTip", "");
        call("showAgreementTip", "");
        call("openSDKUrl", ",\"url\":\"https://a.example/u\"");
        call("jumpReview", ",\"url\":\"https://a.example/r\"");
        // Together the four calls give two performFeature calls in this order and one
        // showUAgreement; the two URLs go to web dialogs.
        assertEquals(List.of("performFeature [authResultCheck]", "performFeature [showAgeAppropriate]"),
                Harness.sdk("performFeature"));
        assertEquals(1, Harness.sdk("showUAgreement").size());

        call("showQuestionnaireView", ",\"wjId\":\"w9\",\"wjUrl\":\"https://a.example/wj\",\"playerId\":\"r1\","
                + "\"uid\":\"u1\",\"serverId\":\"s1\"");
        List<String> dialogs = Harness.sdk("showSQWebDialog");
        assertEquals("showSQWebDialog [https://a.example/u]", dialogs.get(0));
        assertEquals("showSQWebDialog [https://a.example/r]", dialogs.get(1));
        String url = dialogs.get(2);
        // The questionnaire URL gets a sojumpparm of eight |-separated fields: role id, server id,
        // gid, pid, signature, time, uid and questionnaire id. Adding 11 skips "sojumpparm=" and
        // length-1 drops the closing bracket. parts[5] is the time the app used, which lets the
        // test rebuild the signature.
        String[] parts = url.substring(url.indexOf("sojumpparm=") + 11, url.length() - 1).split("\\|");
        // The signature is the MD5 of the key=value pairs in key order, joined with no separator
        // and followed by the configured app key, written as 32 lowercase hex digits.
        String signed = "drid=r1dsid=s1gid=1001pid=1time=" + parts[5] + "uid=u1wjid=w9YOUR_APP_KEY";
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        String md5 = String.format("%032x", new BigInteger(1, digest));
        assertEquals("showSQWebDialog [https://a.example/wj?sojumpparm=r1|s1|1001|1|" + md5 + "|" + parts[5]
                + "|u1|w9]", url);

        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sharing an image by its path reaches the SDK's share exactly once.
        call("shareImgWithPath", ",\"filePath\":\"" + image + "\"");
        assertEquals(1, Harness.sdk("share").size());
    }

    @Test
    public void shareFileAndJoinQQGroupStartActivities() throws Exception {
        // A path with no file behind it starts nothing.
        call("shareFile", ",\"path\":\"/no/such/file\"");
        assertNull(shadowOf(activity).peekNextStartedActivity());

        File file = new File(activity.getExternalFilesDir(null), "replay.dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        // A file in the external files dir is offered through the FileProvider: a chooser with
        // request code 102 wraps ACTION_SEND, with the content URI as the stream.
        call("shareFile", ",\"path\":\"" + file + "\"");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.braviza.zmsl_37.fileprovider/external_files/replay.dat", uri.toString());
        // The app turns to portrait while the chooser is open and back to landscape when its
        // result comes back, even a cancel.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // joinQQGroup starts an activity for result with the given URL as its data.
        call("joinQQGroup", ",\"url\":\"mqqopensdkapi://bizAgent/qm/qr?k=1\"");
        Intent qq = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?k=1"), qq.getData());
    }

    @Test
    public void sdkEventsReachUnity() throws Exception {
        // Acts as the SDK by calling the listeners the app set on the SQwanCore singleton.
        SQwanCore sdk = SQwanCore.getInstance();
        Bundle switched = new Bundle();
        switched.putString("token", "t2");
        // An account switch sends its token to Unity under switchAccount.
        sdk.switchAccountListener.onSuccess(switched);
        assertEquals("t2", Harness.unity("switchAccount").get(0).getString("token"));

        call("gameReady", "");
        // After gameReady has logged in, the back-to-login event sends Unity a logout with status
        // 1 and clears the login state.
        sdk.backToGameLoginListener.onSuccess(new Bundle());
        assertEquals("1", Harness.unity("logout").get(0).getString("statusCode"));
        assertEquals("false", ask("isLogined"));

        // A failed authResultCheck feature reaches Unity with status -1.
        sdk.featureListeners.get("authResultCheck").onFailture(1, "not verified");
        assertEquals("-1", Harness.unity("authResultCheck").get(0).getString("statusCode"));

        File capture = new File(activity.getExternalFilesDir(null), "sdkScreenCapture.png");
        // createScreenshot waits for Unity to write the file, so it runs on another thread. The
        // test waits for the screenCapture request, writes a 3x3 PNG under the requested name in
        // the external files dir, and the call then returns the decoded bitmap.
        CompletableFuture<Bitmap> screenshot = CompletableFuture.supplyAsync(sdk.screenshotListener::createScreenshot);
        while (Harness.unity("screenCapture").isEmpty()) {
            Thread.sleep(20);
        }
        assertEquals("sdkScreenCapture.png", Harness.unity("screenCapture").get(0).getString("fileName"));
        try (FileOutputStream out = new FileOutputStream(capture)) {
            Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(screenshot.get());
        assertEquals(3, screenshot.get().getWidth());
    }
}
