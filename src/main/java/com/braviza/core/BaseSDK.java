/*
 * Implements every IBaseSDK method as a no-op, so an activity without a channel SDK can still
 * register one with ChannelManager. Void methods do nothing, getSdkFlag and isLogined return null,
 * and getGidPid returns an empty string.
 */
package com.braviza.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 */
public class BaseSDK implements IBaseSDK {

    /**
     * SDK 初始化后， 主动获取平台类型的方法
     */
    @Override
    public String getSdkFlag() {
        // Returns null, so ChannelManager.getSdkFlag passes null on rather than its no-SDK
        // fallback, because this object counts as registered.
        return null;
    }

    @Override
    public void initSdk(Activity activity,Context context) {

    }

    @Override
    public void login(JSONObject call) {

    }

    @Override
    public void logout(JSONObject call) {

    }

    @Override
    public String isLogined() {
        // Also null here, not the "false" that ChannelManager returns when no SDK is registered.
        return null;
    }

    @Override
    public void pay(JSONObject call) throws JSONException {

    }

    @Override
    public void deliverProductSucc(JSONObject call) throws JSONException {

    }

    @Override
    public void handlerMessage(String method, JSONObject call) throws JSONException {

    }

    @Override
    public void setGameReady() {

    }

    @Override
    public String getGidPid() {
        // Empty string, the same value ChannelManager reports for getGidPid when no SDK is
        // registered.
        return "";
    }

    @Override
    public void destory() {

    }

    /**
     * 设置aiHelper包名
     */
    @Override
    public void aiHelperSetName(JSONObject call) throws JSONException {

    }

    /**
     * 设置机器人发消息的角色
     */
    @Override
    public void aiHelperSetUserName(JSONObject call) throws JSONException {

    }
    @Override
    public void aiHelperSetUserId(JSONObject call) throws JSONException {

    }
    @Override
    public void aiHelperSetServerId(JSONObject call) throws JSONException {

    }
    /**
     * 设置机器人发语言类型
     */
    @Override
    public void aiHelperSDKLanguage(JSONObject call) throws JSONException {

    }

    @Override
    public void aiHelperShowElva(JSONObject call) throws JSONException {

    }

    /**
     * 上报玩家信息
     */
    @Override
    public void uploadPlayerInfo(JSONObject call) throws JSONException {

    }


}
