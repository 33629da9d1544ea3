/*
 * Stand-in for the crash-report service's client (not rebuilt here): the served client contacts its
 * servers at init, which this machine must not do. init only logs.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "initCrashReport " + context.getPackageName() + " " + appId + " " + debug);
    }
}
