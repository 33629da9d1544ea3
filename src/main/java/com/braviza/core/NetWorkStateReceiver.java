/*
 * Watches connectivity broadcasts, remembers the last connected network type, and reports changes
 * to Unity through the bridge. A newly connected network of a different type triggers an immediate
 * "networkChanged" message carrying that type. When no network is connected, a 100 ms timer
 * starts, sends "networkClose" after about 3 seconds, and stops silently if a later broadcast
 * restores a type first. curConnectType and timer are shared between the broadcast and timer
 * threads.
 */
package com.braviza.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class NetWorkStateReceiver extends BroadcastReceiver {

    // ConnectivityManager currentConnectType
    private volatile int curConnectType = -1;

    private AndroidBridge bridge;

    public NetWorkStateReceiver(AndroidBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();

        // test info
        Log.i("[network info]","接收到网络变化");


        boolean hasNetwork = false;
        int currentConnectType = -1;
        // If several networks are connected, the last connected entry in the array decides the
        // type.
        for(int i=0,l=infos.length;i<l;i++)
        {
            NetworkInfo info = infos[i];

            if(info != null){
                Log.i("[network info]",info.getType()+":"+info.isConnected());
            }else{
                Log.i("[network info]","info==null(i=_"+i );
            }

            if(info!=null && info.isConnected())
            {
                currentConnectType = info.getType();
                hasNetwork = true;
            }
        }
        if(hasNetwork)
        {
            // Repeated broadcasts with an unchanged type send nothing to Unity.
            if(currentConnectType!=curConnectType)
            {
                Log.i("[network switch]","当前网络:" +getConnectionType(currentConnectType)+",prevType="+getConnectionType(curConnectType));
                curConnectType = currentConnectType;

                Map<String,String> params = new HashMap<String,String>();

                params.put("type",String.valueOf(curConnectType));
                bridge.callUnity("networkChanged",params);
            }

        }
        else{
            // Only the first broadcast after losing the network starts the timer; later ones find
            // -1 and skip it.
            if(curConnectType!=-1)
            {
                curConnectType=-1;

                // The null check keeps a second timer from being created while one is still
                // polling.
                if(timer==null){
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        float dur = 0;

                        @Override
                        public void run() {
                            // Each tick adds 0.1, so dur passes 3 around the 31st tick, roughly
                            // 3.1 s after the drop.
                            dur+=0.1f;

                            Log.i("[network close]","等待网络连接上，已等待:"+dur+"s");

                            if(dur>3){
                                Log.i("[network close]","网络断开超过3秒，通知unity");
                                //断网3秒后，通知unity
                                bridge.callUnity("networkClose",null);

                                timer.cancel();
                                timer=null;

                            } else if(curConnectType!=-1){
                                // A broadcast that set a connected type cancels the wait without
                                // notifying Unity.
                                timer.cancel();
                                timer=null;
                            }
                        }
                    },1,100);
                }
            }
        }

        // Unlike the Unity call, this dispatch runs on every connected broadcast, even when the
        // type is unchanged.
        if(hasNetwork)
        {
            try {
                ChannelManager.DispathMessage("networkChanged",null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    private volatile Timer timer;

    /**
     * Produces log labels; types other than mobile, Wi-Fi and -1 give an empty string.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }else if(type==-1){
            connType="未连接";
        }
        return connType;
    }

}
