/*
 * Two-way JSON message bridge between Unity and Android. Unity passes a JSON string whose "action"
 * field selects a branch: device actions go to DeviceUtils, and any unmatched action goes to
 * ChannelManager. callNativeWithReturn hands a string result back to Unity. callUnity goes the
 * other way: it turns a string map into JSON and sends it with UnityPlayer.UnitySendMessage to a
 * target object and method, which a "regUnityBridge" message can replace at run time.
 */
package com.braviza.core;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBridge {
    /**
     * Static, so a target set by regUnityBridge through any instance applies to callUnity on every
     * instance.
     */
    private static String gameObjectName = "GameManager";
    private static String functionName = "HandleNativeMessage";

    /**
     * unity调用安卓
     * @param dataStr
     */
    public void callNative(String dataStr) {
        // A malformed string or a missing "action" key throws JSONException, which is only logged,
        // so the call has no effect.
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            String action = dataObj.getString("action");
            Log.i("call native ", action);
            // Action names are compared ignoring case, so "VIBRATE" and "vibrate" take the same
            // branch.
            if ("regUnityBridge".equalsIgnoreCase(action)) {
                // gameObjectName is assigned before functionName is read. A message without
                // "functionName" therefore changes the object name, then throws and keeps the old
                // function name.
                gameObjectName = dataObj.getString("gameObjectName");
                functionName = dataObj.getString("functionName");
            } else if ("vibrate".equalsIgnoreCase(action)) {
                // The type defaults to "1". Only "2" selects the pattern form; every other value
                // uses the single form, where "time" defaults to 1.
                String type = dataObj.has("type") ? dataObj.getString("type") : "1";
                if (type != null && "2".equalsIgnoreCase(type)) {
                    // Example: {"action":"vibrate","type":"2","pattern":[0,100,50,100]} becomes
                    // int[]{0,100,50,100} with repeat false, because "repeat" is absent. A
                    // non-integer element throws and aborts the vibration.
                    JSONArray patternJSON = dataObj.getJSONArray("pattern");
                    boolean repeat = dataObj.has("repeat") && dataObj.getBoolean("repeat");
                    int len = patternJSON.length();
                    int[] pattern = new int[len];
                    for (int i = 0; i < len; i++) {
                        pattern[i] = patternJSON.getInt(i);
                    }
                    DeviceUtils.vibrate(pattern, repeat);
                } else {
                    int time = dataObj.has("time") ? dataObj.getInt("time") : 1;
                    DeviceUtils.vibrate(time);
                }
            } else if ("CopyToClipboard".equalsIgnoreCase(action)) {
                DeviceUtils.copyToClipboard(dataObj);
            } else if ("checkCameraPermission".equalsIgnoreCase(action)) {
                DeviceUtils.checkCameraPermission(dataObj);
            } else if ("selectFromAlbum".equalsIgnoreCase(action)) {
                DeviceUtils.selectFromAlbum(dataObj);
            } else if ("saveImageToGallery".equalsIgnoreCase(action)) {
                DeviceUtils.saveImg(dataObj);
            } else {
                ChannelManager.DispathMessage(action, dataObj);
            }
        } catch (JSONException err) {
            Log.w("Unity", String.format("json解析失败, jsonStr:%s, error:%s", dataStr, err.getMessage()));
        }
    }

    /**
     * unity调用安卓并返回值
     * @param dataStr
     */
    public String callNativeWithReturn(String dataStr) {
        // Stays empty if parsing fails, so the caller gets "" instead of an error.
        String result = "";
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            String action = dataObj.getString("action");
            Log.i("call native", action);
            if ("getDeviceId".equalsIgnoreCase(action)) {
                result = DeviceUtils.getDeviceId();
            }else if ("getNetworkAndBatteryInfo".equalsIgnoreCase(action)) {
                // Each map entry becomes one string-valued field, so the caller receives a flat
                // JSON object.
                Map<String, String> map = DeviceUtils.getNetworkAndBatteryInfo();
                JSONObject newJo = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    newJo.put(entry.getKey(), entry.getValue());
                }
                result = newJo.toString();
            } else if ("getNetworkType".equalsIgnoreCase(action)) {
                result = String.valueOf(DeviceUtils.getNetWorkType());
            } else if ("getGaId".equalsIgnoreCase(action)) {
                result = DeviceUtils.getGaId();
            } else if ("getAndroidId".equalsIgnoreCase(action)) {
                result =DeviceUtils.getAndroidId();
            } else if ("getUUID".equalsIgnoreCase(action)) {
                // getUUID and getDeviceId return the same value.
                result = DeviceUtils.getDeviceId();
            } else if ("getMemoryInfo".equalsIgnoreCase(action)) {
                result = DeviceUtils.getMemoryInfo();
            } else if ("screenCapture".equalsIgnoreCase(action)) {
                // A successful capture returns "1" and a failed one returns "-1".
                String ret = DeviceUtils.screenCapture(dataObj) ? "1" : "-1";
                result = ret;
                Log.i("screen capture ret", ret);
            } else if ("getVersionCodeInfo".equalsIgnoreCase(action)) {
                Map<String, String> map = DeviceUtils.getVersionCodeInfo();
                JSONObject newJo = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    newJo.put(entry.getKey(), entry.getValue());
                }
                result = newJo.toString();
            } else if ("getRefreshRate".equalsIgnoreCase(action)) {
				result = String.valueOf(DeviceUtils.getRefreshRate());
			} else {
                // ChannelManager answers unknown actions, and its string is returned unchanged.
                result = ChannelManager.DispathMessagWithReturn(action, dataObj);
            }
        } catch (JSONException err) {
            Log.w("Unity", String.format("json解析失败, jsonStr:%s, error:%s", dataStr, err.getMessage()));
        }

        return result;
    }

    /**
     * 安卓调用unity
     * @param action
     * @param data
     */
    public void callUnity(String action, Map<String, String> data) {
        //接收消息的游戏物体
        if (gameObjectName != null && functionName != null) {
            // A null map is replaced so that "action" can always be added. A map passed in is
            // modified in place, and any "action" entry it already has is overwritten.
            if (data == null) {
                data = new HashMap<>();
            }
            data.put("action", action);
            JSONObject jo = new JSONObject();
            // Any exception while building or sending the JSON is logged and the message is
            // dropped.
            try {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    jo.put(entry.getKey(), entry.getValue());
                }
                Log.i("Unity", "Bridge调用Unity方法,json=" + jo.toString());
                UnityPlayer.UnitySendMessage(gameObjectName, functionName, jo.toString());
            } catch (Exception err) {
                Log.w("Unity", String.format("call unity failed, json构建失败, data:%s, error:%s", data, err.getMessage()));
            }
        }
    }
}
