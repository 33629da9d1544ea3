/*
 * Gathers device, network, app and memory facts for a Unity game layer, and carries out a few
 * device actions: clipboard copy, vibration, saving an image to the gallery, opening the camera
 * scan view and picking an album photo. init must run first, because most methods take the
 * Activity or PackageManager that it stores in static fields. Actions that need a runtime
 * permission check it first; otherwise they ask through XXPermissions and continue in its
 * callback. Camera and album outcomes reach Unity through ChannelManager.CallUnity maps, with a
 * "result" of "1" or "-1" or a "path". The gallery save reports only through toasts.
 */
package com.braviza.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class DeviceUtils{
    private DeviceUtils() {
        
    }
    /** 网络监听 无网络 */
    public static final int NETWORK_NONE = -1;
    /** 网络监听 移动网络 */
    public static final int NETWORK_MOBILE = 0;
    /** 网络监听 wifi网络 */
    public static final int NETWORK_WIFI = 1;
    /** 申请手机的read phone state权限 */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    // device id缓存文件
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** uuid */
    private static String uuid = null;
    /** 广告id */
    public static String GAID = "";
    /** astid */
    public static final String AST_ID_KEY = "user.device.astid";
    public static final String DEVICE_ID_KEY = "user.device.uuid";
    /**
     * Set by init and used by most methods as their Context; only getDeviceSSID handles it being
     * null, by returning "".
     */
    private static Activity mainActivity;
    private static TelephonyManager telephonyManager;
    private static PackageManager packageManager;
    /**
     * Extra key/value pairs merged into getNetworkAndBatteryInfo. Nothing in this class assigns
     * it, and while it is null only the network type is reported.
     */
    public static Map<String, String> batteryStateMap;

    // 初始化设备相关的系统服务
    public static final void init(Activity activity) {
        // Must run before the getters and actions below, which reach the window, services and
        // package data through these fields.
        mainActivity = activity;
        telephonyManager = ((TelephonyManager)(activity.getSystemService(Context.TELEPHONY_SERVICE)));
        packageManager = activity.getPackageManager();
    }

    /**
     * Returns the public GAID field as it stands, "" unless something has assigned it, and logs
     * the same value.
     */
    public static final String getGaId() {
        Log.i("MainActivity", "GAID:" + GAID);
        return GAID;
    }
    // 得到android id
    public static final String getAndroidId(){

        // Reads ANDROID_ID through the app's content resolver; the value is logged and returned
        // unchanged, so it can be null.
        String android_id = android.provider.Settings.System.getString(mainActivity.getApplicationContext().getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID);

        Log.d("MainActivity", "Android ID: " + android_id);

        return android_id;
    }

    // 适配运营项目的 android id
    public static final String getDHAndroidId(){
        String android_id = android.provider.Settings.System.getString(mainActivity.getApplicationContext().getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID);
        try {
            if (android_id != null) {
                // The one id equal to this literal is treated like a missing id. Any other id
                // becomes a name-based UUID of its UTF-8 bytes, so the same id always maps to the
                // same 36-character UUID string.
                if (("9774d56d682e549c").equals(android_id)) {
                    android_id = "";
                }else{
                    UUID csUuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
                    android_id = csUuid.toString();
                }
            }else{
                android_id = "";
            }
        } catch (Exception e) {
            android_id = "";
        }

        // A null id, the excluded literal or an encoding failure all end here as "astdefault", so
        // this method never returns an empty string.
        if( android_id == "" || android_id ==null )
        {
            android_id = "astdefault";
        }

        return android_id;
    }

    // 获取连接的wifi名
    public static final String getDeviceSSID() {
        if (null != mainActivity) {
            android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) mainActivity.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Returns the current Wi-Fi connection's SSID lower-cased, as the platform reports it.
            return wifiManager.getConnectionInfo().getSSID().toLowerCase();
        }
        return "";
    }
    
    /** 获取网络名字 */
    public static final String getNetworkName() {
        // Mobile connections are named by radio subtype through getNetworkTypeName, and Wi-Fi
        // connections by SSID through getDeviceSSID. A missing context, no ConnectivityManager, no
        // active network or any other transport gives the unknown label.
        Context cxt = mainActivity.getApplicationContext();
        
        if (cxt == null) {
            return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
        ConnectivityManager connectivityManager =
            (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni == null) {
            return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            // 移动网络(设备内没wifi的时候会去使用移动网络)
            return getNetworkTypeName(ni.getSubtype());
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            // wifi网络
            return getDeviceSSID();
        }
        return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }
    
    /**
     * Groups radio subtypes into display labels. For example, HSPAP falls through with UMTS, CDMA
     * and the EVDO types to "3G", while 1xRTT and IDEN both give "2G". Any subtype not listed, NR
     * and NETWORK_TYPE_UNKNOWN included, returns "unkonw".
     */
    public static String getNetworkTypeName(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G LTE";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3.5G HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3.5G HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G HRPD";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            default:
                return "unkonw";
        }
    }
    
    /** 网络类型 */
    public static final int getNetWorkType() {
        // 获取手机的连接服务管理器,这里是连接管理器类
        
        ConnectivityManager connectivity =
            (ConnectivityManager)mainActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so callers see -1 both
        // offline and while a connection is still being set up.
        if ((activeInfo == null) || (!activeInfo.isConnected())) {
            return NETWORK_NONE;
        }
        if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        // Any other transport, for example ethernet, also maps to NETWORK_NONE.
        return NETWORK_NONE;
    }
    
    @SuppressWarnings("deprecation")
    public static final float getRefreshRate() {
        // Refresh rate of the default display in frames per second, for example 60.0.
        return mainActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
    }
    
    public static final Map<String, String> getNetworkAndBatteryInfo() {
        Map<String, String> mapInfo = new HashMap<>();
        // Stored as the string form of -1, 0 or 1. Battery entries are added afterwards, so a
        // battery key with the same name would replace it.
        mapInfo.put("networkType", String.valueOf(getNetWorkType()));
        if (batteryStateMap != null) {
            mapInfo.putAll(batteryStateMap);
        }
        return mapInfo;
    }
    
    public static final Map<String, String> getDeviceInfo() {
        Map<String, String> mapInfo = new HashMap<String, String>();
        PackageInfo pckInfo = null;
        try {
            pckInfo = packageManager.getPackageInfo(mainActivity.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Manufacturer goes under "phoneName" and brand under "deviceName".
        mapInfo.put("phoneName", android.os.Build.MANUFACTURER);
        mapInfo.put("deviceName", android.os.Build.BRAND);
        mapInfo.put("phoneModel", android.os.Build.MODEL);
        mapInfo.put("phoneVersion", Build.VERSION.RELEASE);
        android.app.ActivityManager activityManager =
            (android.app.ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // The OpenGL ES version as a string such as "3.2".
        mapInfo.put("opengles", configurationInfo.getGlEsVersion());
        // Total RAM rounded up to whole gigabytes, for example "4G"; see getMaxRamSize.
        mapInfo.put("maxRamSize", getMaxRamSize(mainActivity));
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 17 the real metrics include the areas under the system bars, giving the full
        // panel size; older versions report only the area the app can use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        // Stored as "width,height", for example "1080,2400".
        mapInfo.put("screenResolution", metrics.widthPixels + "," + metrics.heightPixels);
        mapInfo.put("appName", packageManager.getApplicationLabel(pckInfo.applicationInfo).toString());
        mapInfo.put("appVersion", pckInfo.versionName);
        mapInfo.put("appBuildVersion", String.valueOf(pckInfo.versionCode));
        mapInfo.put("appSDKLevel", String.valueOf(Build.VERSION.SDK_INT));
        return mapInfo;
    }

    /**
     * Same package lookup as getDeviceInfo, but a failed lookup is caught and the map is returned
     * empty.
     */
    public static final Map<String, String> getVersionCodeInfo() {
        Map<String, String> mapInfo = new HashMap<String, String>();
        PackageInfo pckInfo = null;
        try {
            pckInfo = packageManager.getPackageInfo(mainActivity.getApplicationContext().getPackageName(), 0);
            mapInfo.put("versionName", pckInfo.versionName);
            mapInfo.put("versionCode", String.valueOf(pckInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
      
        return mapInfo;
    }
    public static final String getDeviceId() {
        // Always the fixed string "nouuid"; no identifier is read.
        return "nouuid";
    }
    public static void copyToClipboard(JSONObject jsonObject){
        try {
            // Only the "channel" string is copied, as plain text labelled "copy". A missing key
            // throws JSONException, which is logged, and the clipboard is left unchanged.
            String channel = jsonObject.getString("channel");
            Log.i("CopyToClipboard", jsonObject.toString());
            ClipboardManager clip = (ClipboardManager)DeviceUtils.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("copy",channel));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Returns true once the save has run or the permission request has started, not when the image
     * is stored. The outcome is shown only by a toast. False means reading "path" or an earlier
     * step threw. A file that is missing or cannot be decoded gives a null bitmap, which fails inside
     * saveImageToGallery.
     */
    public static boolean saveImg(JSONObject jsonObject){
            try{
                final String path = jsonObject.getString("path");
                Log.i("saveImg",path);
                // The permission is already granted, so the file is decoded and saved right away.
                if(mainActivity.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mainActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED){
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    Map<String,String> map = new HashMap<>();
                    if(saveImageToGallery(mainActivity,bitmap)){
                        map.put("result","1");
                        Toast.makeText(mainActivity,"已保存至相册",Toast.LENGTH_LONG).show();
                    }else{
                        map.put("result","-1");
                        Toast.makeText(mainActivity,"保存失败",Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                // Not granted: the same decode and save run inside onGranted once XXPermissions
                // reports the grant, and this method has already returned true by then.
                XXPermissions.with(mainActivity)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                try{
                                    
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    Map<String,String> map = new HashMap<>();
                                    if(saveImageToGallery(mainActivity,bitmap)){
                                        map.put("result","1");
                                        Toast.makeText(mainActivity,"已保存至相册",Toast.LENGTH_LONG).show();
                                    }else{
                                        map.put("result","-1");
                                        Toast.makeText(mainActivity,"保存失败",Toast.LENGTH_LONG).show();
                                    }
                                    
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                Toast.makeText(mainActivity,"没有权限无法存储",Toast.LENGTH_LONG).show();

                                if (never) {
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(mainActivity, permissions);
                                }
                            }
                            
                        });
                return true;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
    }

    public static boolean screenCapture(JSONObject jsonObject){
        return false;
    }

    
    /**
     * Writes bmp as a JPEG at quality 60 into DCIM/Camera on external storage, under a name made
     * from the current time in milliseconds. It then registers the file with the media store and
     * the media scanner.
     */
    private static boolean saveImageToGallery(Context context, Bitmap bmp) {
        Log.i("save image",bmp.toString());
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            int labelRes = pi.applicationInfo.labelRes;
            context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 首先保存图片
        String storePath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);


        boolean isSuccess = false;
        try {
            boolean compressed;
            // try-with-resources closes the stream before the media store and the scanner read the
            // file.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // 通过io流的方式来压缩保存图片
                compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
            }
            Log.i("保存图片->",file.getAbsolutePath());
            Log.i("保存图片,fileName:",fileName);
            Log.i("保存图片,appDir",storePath);

            // 插入系统媒体库
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);

            // 通知图库更新
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // Success depends only on what compress returned. An exception from any step, the
            // media calls included, turns it to false.
            isSuccess = compressed;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess =  false;
        }
        return isSuccess;
    }
    
    /**
     * Sends "onOpenScanView" to Unity with result "1" when the camera is allowed, either at once
     * or after the grant, and with "-1" on denial. The boolean only says the check or the request
     * started; it is false if that step threw.
     */
    public static boolean checkCameraPermission(JSONObject jsonObject){
        try{
            Log.i("checkCameraPermission","checkCameraPermission");
            if(mainActivity.getPackageManager().checkPermission(Manifest.permission.CAMERA, mainActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED){
                Map<String,String> map = new HashMap<>();
                map.put("result","1");
                ChannelManager.CallUnity("onOpenScanView",map);
                return true;
            }

            XXPermissions.with(mainActivity)
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {

                                    Map<String,String> map = new HashMap<>();
                                    map.put("result","1");
                                    ChannelManager.CallUnity("onOpenScanView",map);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    Toast.makeText(mainActivity,"没有权限无法开启摄像头",Toast.LENGTH_LONG).show();
                                    Map<String,String> map = new HashMap<>();
                                    map.put("result","-1");
                                    ChannelManager.CallUnity("onOpenScanView",map);
                                    if (never) {
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(mainActivity, permissions);
                                    }
                                }
                            });
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the system picker for gallery images with request code 101, which the Activity's
     * result handling must match to route the chosen image. If no app handles ACTION_PICK, a toast
     * is shown instead.
     */
    public static boolean selectFromAlbum(JSONObject jsonObject){
        try{
            if(mainActivity.getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mainActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Checking for a matching activity first keeps startActivityForResult from
                // throwing ActivityNotFoundException.
                if (mainActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0) {
                    mainActivity.startActivityForResult(intent, 101);
                }else{
                    Toast.makeText(mainActivity,"打开相册失败",Toast.LENGTH_LONG).show();
                }
                return true;
            }

            XXPermissions.with(mainActivity)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            try{

                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                if (mainActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0) {
                                    mainActivity.startActivityForResult(intent, 101);
                                }else{
                                    Toast.makeText(mainActivity,"打开相册失败",Toast.LENGTH_LONG).show();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            Toast.makeText(mainActivity,"没有权限无法访问相册",Toast.LENGTH_LONG).show();
                            if (never) {
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(mainActivity, permissions);
                            }
                        }
                    });
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static void onSelectPhotoFinished(Intent intent){
        Log.i("onSelectPhotoFinished","onSelectPhotoFinished");


        // When the result Intent carries no data Uri, nothing is sent to Unity.
        Uri selectedImage = intent.getData();
        if (selectedImage != null) {
            // Turns the content Uri into a file path through the DATA column, then sends it to
            // Unity under "path" as onSelectPhotoFinished.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = mainActivity.getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            Map<String,String> map = new HashMap<>();
            map.put("path",picturePath);
            Log.i("onSelectPhotoFinished",picturePath);
            ChannelManager.CallUnity("onSelectPhotoFinished",map);
        }

    }

    /**
     * Duration is given in whole seconds. A negative value becomes 0, and for example 2 becomes a
     * vibration of 2000 ms.
     */
    public static void vibrate(int seconds) {
        int duration = seconds;
        if (duration < 0) {
            duration = 0;
        }
        ((Vibrator)mainActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration * 1000);

    }

    /**
     * Each pattern entry is in seconds and is scaled to milliseconds. Entries alternate wait and
     * vibrate times, and the first is the wait before starting. When repeat is true, playback
     * restarts from index 1, so later passes skip the first wait; when it is false (-1), the
     * pattern plays once.
     */
    public static void vibrate(int[] pattern, boolean repeat) {
        long[] dest = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++)
            dest[i] = pattern[i] * 1000;
        ((Vibrator)mainActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(dest, repeat ? 1 : -1);
    }


    public static String getMaxRamSize(Context context) {
        String str = null;
        try {
            // Reads the first line of /proc/meminfo, such as "MemTotal: 3870000 kB", and keeps its
            // second whitespace-separated field.
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            str = bufferedReader.readLine();
            String[] fields = str.split("\\s+");
            str = fields[1];
            bufferedReader.close();
        } catch (Exception e) {
            Log.e("unity", "get ram size error", e);
        }
        int gigabytes = 0;
        if (str != null) {
            // Converts kB to GB, rounding up: 3870000 / 1048576 = 3.69, giving "4G". If the file
            // could not be read, str is still null and the result is "0G".
            gigabytes = (int) Math.ceil(Float.parseFloat(str) / 1048576.0F);
        }
        return gigabytes + "G";
    }
    
    // 获取系统运行内存
    public static String getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Uses ChannelManager's Activity rather than the one stored by init.
        ActivityManager activityManager = (ActivityManager)ChannelManager.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        long availMem = memoryInfo.availMem;
        long totalMem = memoryInfo.totalMem;
        // Integer division by 1048576 turns bytes into MB: availMem 1610612736 and totalMem
        // 4294967296 give "mem: 1536M / 4096M".
        return "mem: " + availMem / (1024 * 1024) + "M / " + totalMem / (1024 * 1024) + "M";
    }
    
}
