/*
 * Base activity that hosts the Unity player and the native side of the Unity bridge. onCreate sets
 * up FileUtils, DeviceUtils, an AndroidBridge, ChannelManager and the channel SDK from the
 * overridable getSDK. The UnityPlayer is created only in startUnityView, so every lifecycle and
 * input handler checks mUnityPlayer for null and uses framework behaviour until then. A
 * connectivity receiver is registered in onResume and removed in onPause, and onDestroy sends
 * Unity "onQuit" before the player quits. Camera, read and write permission requests are chained
 * through onRequestPermissionsResult.
 */
package com.braviza.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    /**
     * Request code for the share chooser. onActivityResult restores landscape when a result with
     * this code comes back.
     */
    public static final int ACTIVITY_SHARE = 102;
    /**
     * Request codes that send each permission result to its matching case in
     * onRequestPermissionsResult.
     */
    private static final int ST_PERMISSION_REQUEST_CAMERA = 1;
    private static final int ST_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private static final int ST_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
    private static final int ACTIVITY_CHOOSE_PHOTO = 101;
    private AndroidBridge bridge;
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Set in onCreate from getSDK and registered with ChannelManager.
     */
    protected IBaseSDK sdk;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs before
        // super.onCreate and before any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        // The "unity" intent extra is rewritten in place, so the intent holds the changed command
        // line before startUnityView creates the player.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        FileUtils.init(getAssets());
        DeviceUtils.init(this);
        // The bridge must exist before ChannelManager.init receives it and before onResume builds
        // the network receiver from it.
        bridge = new AndroidBridge();
        ChannelManager.init(this, bridge);
        // Subclasses override getSDK; the base version returns BaseSDK.
        sdk = getSDK();
        ChannelManager.registerChannelSdk(sdk);
        WindowManager wm = this.getWindowManager();
        // 屏幕刷新率
        Log.i("屏幕刷新率", String.valueOf(wm.getDefaultDisplay().getRefreshRate()));
    }

    public void startUnityView(){
        Log.i("dxxd", "开始启动Unity");
        // mUnityPlayer is null until here. The player then replaces whatever layout the subclass
        // had set.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // onResume and focus handling already ran while mUnityPlayer was null. They are called
        // again here so the new player is resumed, gets focus and the navigation bar is hidden.
        onResume();
        onWindowFocusChanged(true);
    }

    protected IBaseSDK getSDK() {
        return new BaseSDK();
    }

    // 获取assets/目录文件内容
    public String getFileText(String fileName) {
        return FileUtils.getFileText(fileName, this.getApplicationContext());
    }

    public String getObbPath() {
        try {
            String downloaderObbDir = getApplicationContext().getObbDir().getPath();
            int versionCode = FileUtils.getVersionCode(this.getApplicationContext());
            String packagename = FileUtils.getAppPackageName(this.getApplicationContext());
            // Example: obb directory /x/obb/com.a, version code 12 and package com.a give
            // /x/obb/com.a/main.12.com.a.obb. Any exception returns "" instead.
            return downloaderObbDir + "/main." + versionCode + "." + packagename + ".obb";
        } catch (Exception e) {
            Log.e("obb路径获取失败,exception:", e.getMessage());
        }
        return "";
    }

    // 设备是32/64bit
    public boolean isUsing64Bit() {
        boolean bRet = false;
        // API 23 and up ask the process directly. API 21 and 22 check whether the ART runtime
        // library path contains "lib64". Below API 21 the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bRet = Process.is64Bit();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 通过ART运行库路径判断, 失败时退回到CPU_ABI判断
            try {
                ClassLoader cl = getApplicationContext().getClassLoader();
                // findLibrary is protected, so it is reached by reflection. If that throws, the
                // result is whether CPU_ABI contains "arm64"; a null library path leaves the
                // result false.
                Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                String runtimePath = (String) findLibraryMethod.invoke(cl, "art");
                if (runtimePath != null) {
                    bRet = runtimePath.contains("lib64");
                }
            } catch (Exception e) {
                bRet = false;
                if (Build.CPU_ABI != null) {
                    bRet = Build.CPU_ABI.contains("arm64");
                }
            }
        }

        return bRet;
    }

    /**
     * @param fileName
     * @return
     */
    public byte[] getFileContent(String fileName) {
        return FileUtils.getFileContent(fileName, this.getApplicationContext());
    }

    /**
     * @param fileName
     * @return
     */
    public boolean isFileExists(String fileName) {
        return FileUtils.isFileExists(fileName, this.getApplicationContext());
    }

    /**
     * unity通过该方法与安卓交互
     */
    public void callNativeMethod(String data) {
        bridge.callNative(data);
    }

    public String callNativeWithReturn(String data) {
        return bridge.callNativeWithReturn(data);
    }

    /**
     * @param data
     * @return unity通过该方法与安卓交互，并获取返回值
     */
    public String callNativeMethodWithReturn(String data) {
        return bridge.callNativeWithReturn(data);
    }

    /**
     * @return 设备ID
     */
    public String getDeviceId_2() {
        Log.i("查看getDeviceId", "2222222222");
        return DeviceUtils.getDeviceId();
    }

    /**
     * @return 获取谷歌id
     */
    public String getGaId() {
        return DeviceUtils.getGaId();
    }

    /**
     * @return 获取androidid
     */
    public String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }

    /**
     * @return 设备ssid
     */
    public String getDeviceSSID() {
        return DeviceUtils.getDeviceSSID();
    }

    /**
     * @return 当前网络名字
     */
    public String getNetworkName() {
        return DeviceUtils.getNetworkName();
    }

    /**
     * 隐藏导航栏
     */
    public void hideNavigationBar() {
        int uiOptions;
        // KitKat and later use sticky immersive flags, and older versions use low-profile flags.
        // Below Honeycomb nothing is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

    }

    /**
     * @return 设备相关信息
     */
    public String getDeviceInfo() {
        Map<String, String> infoMap = DeviceUtils.getDeviceInfo();
        JSONObject jo = new JSONObject();
        // An entry that fails to serialise is skipped, and the other entries are still returned.
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            try {
                jo.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        return jo.toString();
    }

    public void shareImgWithBytes(byte[] bytes, String text) {
        Log.i("BaseActivity", "进行安卓原生分享");
    }

    @Override
    protected void onDestroy() {
        // Unity is told before the player quits, while it can still receive the message; the
        // framework teardown comes last.
        bridge.callUnity("onQuit", null);
        Log.d("unityActivity", "onDestroy");
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("unityActivity", "onPause");
        // Undoes the registration made in onResume.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("unityActivity", "onResume");
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
        // The receiver is built once and reused. It is registered for connectivity changes again
        // on every resume.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver(bridge);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkStateReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("unityActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("unityActivity", "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("unityActivity", "onRestart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
        // The navigation bar is hidden again each time the window regains focus.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. Other key events take the normal
        // dispatch path, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Once the player exists, the result of its injectEvent replaces framework handling for
        // key-up, key-down, touch and generic motion events.
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.onGenericMotionEvent(event);
    }

    // modify unity commandline arguments in subclass
    // e.g. return "mono " + str + " chinese-teleport"
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // The base returns the value unchanged, including null when the intent has no "unity"
        // extra.
        return cmdLine;
    }

    // Unity Player
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked photo is passed to DeviceUtils only when the result is successful and the
        // device runs KitKat or later.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_CHOOSE_PHOTO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DeviceUtils.onSelectPhotoFinished(data);
        }

        // The share chooser was started with request code ACTIVITY_SHARE; its result, whatever the
        // result code, sets landscape again.
        if (requestCode == ACTIVITY_SHARE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 依次申请相机、读、写权限
        switch (requestCode) {
            // No case ends with break. A granted camera result therefore also runs the read case,
            // calling checkWritePermission right after checkReadPermission, and a granted read
            // result calls checkWritePermission. Every case reads only grantResults[0], and an
            // empty array triggers no call.
            case ST_PERMISSION_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.checkReadPermission();
                }
            case ST_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.checkWritePermission();
                }
            case ST_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else if (grantResults.length > 0) {
                }

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else if (grantResults.length > 0) {

                }
            case 199:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else if (grantResults.length > 0) {

                }

        }

    }

    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, ST_PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    private void checkReadPermission() {
        // A request is made only on API 23 and up, and only when the permission is missing.
        // Otherwise no request is made, so no result arrives to continue the chain from this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ST_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }

    }

    /**
     * Same rule for write storage. Its result lands in the write case, which starts no further
     * request.
     */
    private void checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ST_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }

    }
}
