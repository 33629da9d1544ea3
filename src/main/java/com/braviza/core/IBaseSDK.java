/*
 * Defines the calls that each channel SDK adapter must provide, so the game can reach login,
 * payment, player-info upload, logout and helper features through one type. Most calls take a
 * JSONObject payload from the game, and several declare JSONException for payloads they cannot
 * read.
 */
package com.braviza.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** 渠道接口 */
public interface IBaseSDK {

    /** 初始化渠道sdk */
     public void initSdk(Activity activity ,Context context);
    /** login 接口*/
    public void login(JSONObject jo);

    /** 接收java接口 */
    public void handlerMessage(String methodName, JSONObject callback) throws JSONException;

    /** 上传玩家信息接口*/
    public void uploadPlayerInfo(JSONObject jo) throws JSONException;
    
    /** 支付接口 */
    public void pay(JSONObject jo) throws JSONException;
    
    /**
     * These aiHelper methods, like pay and deliverProductSucc, take the raw JSONObject and leave
     * reading its fields to the implementation.
     */
    public void aiHelperSDKLanguage(JSONObject jo) throws JSONException;
    
    public void aiHelperSetServerId(JSONObject jo) throws JSONException;
    
    public void aiHelperSetUserId(JSONObject jo) throws JSONException;
    
    public void aiHelperSetName(JSONObject jo) throws JSONException;

    public void aiHelperSetUserName(JSONObject jo) throws JSONException;

    public void aiHelperShowElva(JSONObject jo) throws JSONException;
    
    public void deliverProductSucc(JSONObject jo) throws JSONException ;
    
    /** 登出接口 */
    public void logout(JSONObject jo);
    
    /** 资源回收接口 */
    public void destory();
    
    /** 判断是否登录 */
    public String isLogined();

    /** 获取渠道sdk标示 */
    public String getSdkFlag();
    
    public String getGidPid();

    public void setGameReady();

}
