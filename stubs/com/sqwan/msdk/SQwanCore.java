/*
 * Stand-in for the SQwan channel SDK (sign-in, billing and its own dialogs), which is not rebuilt
 * here. Every call is logged under the tag "SQwanCore", so a run shows what reached the SDK. init
 * succeeds with a fixed config; login and changeAccount succeed with a new token; pay answers unpaid;
 * share shares nothing; the exit dialog is a plain dialog whose confirm and cancel answer onSuccess
 * and onFailture. The listeners the app sets are kept in public fields, where a test can fire them
 * as the SDK would.
 */
package com.sqwan.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.parameters.share.ShareMessage;
import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SQwanCore {
    private static final String TAG = "SQwanCore";
    private static final SQwanCore instance = new SQwanCore();

    private final SQAppConfig appConfig = new SQAppConfig("1001", "1");

    public SQResultListener switchAccountListener;
    public SQResultListener backToGameLoginListener;
    public IScreenshotListener screenshotListener;
    /** The listeners handed to performFeature, by feature name. */
    public final Map<String, SQResultListener> featureListeners = new HashMap<>();

    public static SQwanCore getInstance() {
        return instance;
    }

    private static void log(String call, Object... args) {
        Log.i(TAG, call + (args.length == 0 ? "" : " " + Arrays.toString(args)));
    }

    public void init(Context context, String appkey, SQResultListener listener) {
        log("init", appkey);
        Bundle bundle = new Bundle();
        bundle.putString("imei", "");
        bundle.putBoolean("is_update", false);
        bundle.putString("update_type", "0");
        listener.onSuccess(bundle);
    }

    public SQAppConfig getAppConfig() {
        return appConfig;
    }

    public void login(Context context, SQResultListener listener) {
        log("login");
        listener.onSuccess(token());
    }

    public void changeAccount(Context context, SQResultListener listener) {
        log("changeAccount");
        listener.onSuccess(token());
    }

    private static Bundle token() {
        Bundle bundle = new Bundle();
        bundle.putString("token", UUID.randomUUID().toString());
        return bundle;
    }

    public void pay(Context context, String orderId, String productName, String currencyName, String serverId,
            String serverName, String extend, String roleId, String roleName, int roleLevel, float money,
            int rate, SQResultListener listener) {
        log("pay", orderId, productName, currencyName, serverId, serverName, extend, roleId, roleName,
                roleLevel, money, rate);
        Log.i(TAG, "  answered onFailture(-1, unpaid)");
        listener.onFailture(-1, "unpaid");
    }

    public void submitRoleInfo(Map<String, String> info) {
        log("submitRoleInfo", info);
    }

    public void creatRoleInfo(Map<String, String> info) {
        log("creatRoleInfo", info);
    }

    public void upgradeRoleInfo(Map<String, String> info) {
        log("upgradeRoleInfo", info);
    }

    public void performFeature(Context context, String feature, Bundle data, SQResultListener listener) {
        log("performFeature", feature);
        if (listener != null) {
            featureListeners.put(feature, listener);
        }
    }

    public void showUAgreement(Context context) {
        log("showUAgreement");
    }

    public void showSQWebDialog(String url) {
        log("showSQWebDialog", url);
    }

    public void share(ShareMessage message, SQResultListener listener) {
        log("share", message);
        listener.onFailture(-1, "nothing shared");
    }

    public void showExitDailog(Activity activity, final SQResultListener listener) {
        log("showExitDailog");
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFailture(0, "cancelled");
                    }
                })
                .show();
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        log("setSwitchAccountListener");
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        log("setBackToGameLoginListener");
        backToGameLoginListener = listener;
    }

    public void setScreenshotListener(IScreenshotListener listener) {
        log("setScreenshotListener");
        screenshotListener = listener;
    }

    // The host's own resources and class loader are used as they are; these two are not logged,
    // since Android asks for them all the time.
    public Resources getResources(Resources resources) {
        return resources;
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    public void startActivity(Intent intent) {
        log("startActivity", intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        log("startActivityForResult", intent, requestCode);
    }

    public void onStart() {
        log("onStart");
    }

    public void onRestart() {
        log("onRestart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode, resultCode);
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent", intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode, Arrays.toString(permissions));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged", newConfig.orientation);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        log("onWindowFocusChanged", hasFocus);
    }
}
