/*
 * Keeps the activity, bridge and one IBaseSDK in static fields and routes Unity messages to that
 * SDK. init must run first so the activity, context and bridge are set; registerChannelSdk then
 * stores the SDK and replaces any earlier one. DispathMessage and DispathMessagWithReturn match
 * method names case-insensitively and call the matching wrapper or SDK method. SDK calls are
 * skipped while none is registered, and getSdkFlag and isLogined fall back to fixed strings.
 */
package com.braviza.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChannelManager 用于管理不同渠道SDK的入口
 *
 */
public class ChannelManager {

    /**
     * Set by init; context holds the same object, which lets getContext cast it back to Activity.
     */
    private static Activity activity ;
    private static Context context;
    private static String uuid;

    private static AndroidBridge bridge;
    /**
     * Null until registerChannelSdk is called; every call through it is guarded.
     */
    private static IBaseSDK sdk;

    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String PREFS_FILE = "device_id.xml";


    /**
     * Called from the activity's onCreate before any SDK registration or message dispatch.
     */
    public static void init(Activity activity,AndroidBridge bridge) {
        ChannelManager.activity = activity;
        ChannelManager.context = activity;
        ChannelManager.bridge = bridge;
    }

    // 游戏初始化完成
    public static void gameReady(){
        if(null != sdk) {
            sdk.setGameReady();
        }
    }

    public static Activity getActivity() {
        return ChannelManager.activity;
    }

    public static Activity getContext() {
        return (Activity) ChannelManager.context;
    }

    // pop tip
    public static void showTip(String tip) {
        // Uses the activity stored by init.
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 如果不同平台 执行注册后， 会把之前的sdk覆盖掉
     *
     */
    public static void registerChannelSdk(IBaseSDK api) {
        sdk = api;
    }

    public static void destory() {
        if (null != sdk) {
            sdk.destory();
        }
    }

    // 平台标识
    public static String getSdkFlag() {
        if (null != sdk) {
            return sdk.getSdkFlag();
        }
        // Fallback flag when no SDK is registered; a registered SDK's own return value is passed
        // through, even when it is null.
        return "sdk_andriod_test";
    }

    public static void initSdk() {
        Log.i("ChannelManager", "initSdk");
        if (null != sdk) {
            sdk.initSdk(activity,context);
        }
    }

    public static void login(JSONObject call) {
        Log.i("ChannelManager", "login");
        if (null != sdk) {
            sdk.login(call);
        }
    }

    public static String isLogined() {
        if (null != sdk) {
            return sdk.isLogined();
        }
        // Returns a string, not a boolean: callers get "false" when no SDK is registered.
        return "false";
    }

    public static void logout(JSONObject call) {
        if (null != sdk) {
            sdk.logout(call);
        }
    }

    public static void pay(JSONObject call) throws JSONException {
        if (null != sdk) {
            sdk.pay(call);
        }
    }

    // call unity 数据更新逻辑
    public static void CallUnity(String method, Map<String, String> info) {
        // Before init the bridge is null and the update is dropped silently.
        if (null != bridge) {
            bridge.callUnity(method, info);
        }
    }

    public static void DispathMessage(String method, JSONObject callInfo)
            throws JSONException {
        Log.i("callNative", method);

        // SDK setup happens only through the initSdk() method, not through this message.
        if (isEqual("initSdk", method)) {
            // initSdk 在此不做处理
        } else if (isEqual("gameReady", method)) {
                gameReady();
            } else if (isEqual("login", method)) {
            login(callInfo);
        } else if (isEqual("logout", method)){
            logout(callInfo);
        } else if (isEqual("pay", method)) {
            pay(callInfo);
        } else if (isEqual("aiHelperSetName", method)) {
            Log.i("aiHelperSetName", "设置aiHelper包名");
            if (null != sdk) {
                sdk.aiHelperSetName(callInfo);
            }
        } else if (isEqual("aiHelperSetUserName", method)) {
            Log.i("aiHelperSetUserName", "设置aiHelper玩家名");
            if (null != sdk) {
                sdk.aiHelperSetUserName(callInfo);
            }
        } else if (isEqual("aiHelperSetUserId", method)) {
            Log.i("aiHelperSetUserId", "设置aiHelper userId");
            if (null != sdk) {
                sdk.aiHelperSetUserId(callInfo);
            }
        } else if (isEqual("aiHelperSetServerId", method)) {
            Log.i("aiHelperSetServerId", "设置aiHelper ServerId");
            if (null != sdk) {
                sdk.aiHelperSetServerId(callInfo);
            }
        } else if (isEqual("aiHelperSetSDKLanguage", method)) {
            Log.i("aiHelperSetSDKLanguage", "设置aiHelper 显示语言");
            if (null != sdk) {
                sdk.aiHelperSDKLanguage(callInfo);
            }
        } else if (isEqual("aiHelperShowElva", method)) {
            Log.i("aiHelperShowElva", "启动机器人客服聊天界面");
            if (null != sdk) {
                sdk.aiHelperShowElva(callInfo);
            }
        } else if (isEqual("uploadPlayerInfo", method)) {
            Log.i("uploadPlayerInfo", "上报玩家数据");
            if (null != sdk) {
                sdk.uploadPlayerInfo(callInfo);
            }
        } else if (isEqual("deliverProductSucc", method)) {
            Log.i("deliverProductSucc", "游戏充值发货成功，通知sdk");
            if (null != sdk) {
                sdk.deliverProductSucc(callInfo);
            }
        } else if (null != sdk) {
            // Any name not matched above goes to the SDK's generic handler, when one is registered.
            sdk.handlerMessage(method, callInfo);
        }
    }

    /**
     * Example: method ISLOGINED with no SDK registered matches isLogined and returns "false";
     * getsdkflag with no SDK returns "sdk_andriod_test".
     */
    public static String DispathMessagWithReturn(String method, JSONObject json) {
        String ret = "";
        // Unknown method names, and getGidPid while no SDK is registered, return "".
        if (isEqual("getSdkFlag", method)) {
            ret = getSdkFlag();
        } else if (isEqual("isLogined", method)) {
            ret = isLogined();
        } else if(isEqual("getGidPid", method) && null != sdk){
            ret = sdk.getGidPid();
        }
        Log.i("callNativeWithReturn", method+":"+ret);
        return ret;
    }

    /**
     * 忽略大小写
     */
    private static boolean isEqual(String action,String method){
        // action is always a non-null literal at the call sites, so a null method compares as
        // unequal here instead of throwing.
        return action.equalsIgnoreCase(method);
    }

}
