/*
 * Hosts a Unity player as a full-screen Android activity and gives the Unity side public methods
 * for file access, the OBB path, device data and native messages. onCreate builds and attaches the
 * UnityPlayer and initialises FileUtils and DeviceUtils. It then creates one AndroidBridge, hands
 * it to ChannelManager and registers the SDK returned by getSDK. Lifecycle callbacks forward
 * pause, resume, quit, configuration and focus changes to the player and notify Unity through the
 * bridge, while key and motion events are injected into the player. A network-state receiver is
 * registered on every resume and unregistered on every pause, so those two calls must stay paired.
 */
package com.braviza.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity_Sea extends Activity {
    /**
     * Channel SDK chosen by getSDK in onCreate; the same instance is registered with
     * ChannelManager, which routes Unity messages to it.
     */
    protected IBaseSDK sdk;
    /**
     * Created in onCreate before any setting is read, because the fullscreen flag and GLES mode
     * both come from its settings; all lifecycle and input events are forwarded to it.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Request code matched in onActivityResult; only a result carrying this code reaches
     * DeviceUtils.onSelectPhotoFinished.
     */
    private final static int ACTIVITY_CHOOSE_PHOTO = 101;
    /**
     * Permission request codes shared by the check methods and the onRequestPermissionsResult
     * switch, so both sides must keep the same values.
     */
    private final static int ST_PERMISSION_REQUEST_CAMERA = 1;
    private final static int ST_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private final static int ST_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Single bridge created in onCreate and shared with ChannelManager and the network receiver;
     * the callNative methods delegate to it.
     */
    private AndroidBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("BaseActivity onCreate", "BaseActivity onCreate");
        super.onCreate(savedInstanceState);
        // Theme and the no-title feature are set before setContentView, which requestWindowFeature
        // requires in order to take effect.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUnityPlayer = new UnityPlayer(this);
        // hide_status_bar defaults to true, so the window goes fullscreen unless the player
        // settings turn it off.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // gles_mode falls back to 1 when the setting is absent and is passed unchanged to init.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        // Focus goes to the player view so key events reach it.
        playerView.requestFocus();
        FileUtils.init(getAssets());
        DeviceUtils.init(this);
        bridge = new AndroidBridge();
        // ChannelManager must hold the activity and bridge before the SDK is registered and before
        // any Unity message is dispatched through it.
        ChannelManager.init(this, bridge);
        //注册sdk
        sdk = getSDK();
        // getSDK, called just above, is the override point; the same object is kept in the field
        // and in ChannelManager, replacing any earlier registration there.
        ChannelManager.registerChannelSdk(sdk);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Default returns a BaseSDK whose methods do nothing; subclasses override this to supply a
     * real channel SDK. Called once from onCreate.
     */
    protected IBaseSDK getSDK() {
        return new BaseSDK();
    }

    /**
     * 获取文件内容
     */
    public String getFileText(String path) {
        return FileUtils.getFileText(path,getApplicationContext());
    }


    /**
     * 获取obb文件的路径
     */
    public String getObbPath() {
        // Stays empty if any lookup below throws, so callers must treat an empty string as "no
        // path".
        String path = "";
        try {
            String obbDir = getApplicationContext().getObbDir().getPath();
            String packageName = FileUtils.getAppPackageName(getApplicationContext());
            int versionCode = FileUtils.getVersionCode(getApplicationContext());
            // Example: versionCode 12 and package com.example.game give
            // <obbDir>/main.12.com.example.game.obb, the usual main expansion file name.
            path = obbDir + "/main." + versionCode + "." + packageName + ".obb";
        } catch (Exception e) {
            Log.e("obb路径获取失败,exception:", e.getMessage());
        }
        return path;
    }

    /**
     * 判断是否64位
     */
    public boolean isUsing64Bit() {
        // API 23 and up answer directly through Process.is64Bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Process.is64Bit();
        }
        // On API 21 and 22, the path the class loader resolves for the art library is looked up by
        // reflection on ClassLoader.findLibrary and checked for a lib64 directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ClassLoader cl = getApplicationContext().getClassLoader();
                Method pathMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                String path = (String) pathMethod.invoke(cl, "art");
                boolean isContains = false;
                // A null path counts as 32-bit; the CPU_ABI fallback below runs only when the
                // reflective call throws.
                if (path != null) {
                    isContains = path.contains("lib64");
                }
                return isContains;
            } catch (Exception e) {
                // Fallback: a primary ABI containing arm64 counts as 64-bit; other ABIs, including
                // x86_64, return false.
                String abi = Build.CPU_ABI;
                if (abi != null) {
                    return abi.contains("arm64");
                }
            }
        }
        // Below API 21, or when the fallback ABI is null, the answer is false.
        return false;
    }

    /**
     * 获取文件内容
     */
    public byte[] getFileContent(String path) {
        return FileUtils.getFileContent(path,getApplicationContext());
    }

    /**
     * 检查文件是否存在
     */
    public boolean isFileExists(String path) {
        return FileUtils.isFileExists(path,getApplicationContext());
    }

    /**
     * 提供给Unity回调
     */
    public void callNativeMethod(String json) {
        // Unity entry point; the JSON string goes unchanged to AndroidBridge.callNative.
        bridge.callNative(json);
    }

    public String callNativeWithReturn(String json) {
        return bridge.callNativeWithReturn(json);
    }

    /**
     * Same delegation as callNativeWithReturn; both names reach bridge.callNativeWithReturn.
     */
    public String callNativeMethodWithReturn(String json) {
        return bridge.callNativeWithReturn(json);
    }

    public String getDeviceId_2() {
        Log.i("查看getDeviceId", "2222222222");
        return DeviceUtils.getDeviceId();
    }

    public String getGaId() {
        return DeviceUtils.getGaId();
    }

    public String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }

    public String getDeviceSSID() {
        return DeviceUtils.getDeviceSSID();
    }

    public String getNetworkName() {
        return DeviceUtils.getNetworkName();
    }

    /**
     * LAYOUT_* flags lay the content out as if the bars were absent, so the view does not resize
     * when the bars appear or disappear.
     */
    public void hideNavigationBar() {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat and later use sticky immersive mode, so bars swiped into view hide themselves
            // again.
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            // Without immersive mode, LOW_PROFILE is added to dim whatever bars stay visible.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // setSystemUiVisibility exists only from Honeycomb; below that this method changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public String getDeviceInfo() {
        Map<String, String> deviceInfo = DeviceUtils.getDeviceInfo();
        // Each map entry becomes a string property; an empty map yields {}.
        JSONObject jObj = new JSONObject();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            try {
                // An entry that JSONObject rejects is dropped silently and the remaining entries
                // are still copied.
                jObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        return jObj.toString();
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        // Unity is told about the quit while the player still exists; quit then runs before
        // super.onDestroy.
        bridge.callUnity("onQuit", null);
        Log.d("unityActivity", "onDestroy");
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        // Unity hears onPause first; the player itself pauses only after super.onPause.
        bridge.callUnity("onPause", null);
        Log.d("unityActivity", "onPause");
        // Undoes the registration made in onResume; since onResume always precedes onPause, each
        // pause removes exactly one registration.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("unityActivity", "onResume");
        mUnityPlayer.resume();
        // Receiver is created once with the shared bridge and re-registered on every resume.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver(bridge);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
        // Unity is notified last, after the player has resumed and the receiver is active.
        bridge.callUnity("onResume", null);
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
        // Player receives every configuration change the activity handles itself.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // System UI flags can be cleared while the window is unfocused, so the bars are hidden
        // again on each focus gain.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    // Force event injection of multiple key events by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events are injected straight into the player; other actions take normal
        // dispatch and arrive at onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Events no view consumed go to the player, whose return value tells the system whether
        // they were handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    //获取图片的返回值

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", String.valueOf(requestCode));
        switch (requestCode) {
            case ACTIVITY_CHOOSE_PHOTO:
                // Only a successful pick on KitKat or later is passed on; cancelled picks and
                // other request codes are ignored.
                if (resultCode == RESULT_OK) {
                    //4.4及以上的版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        DeviceUtils.onSelectPhotoFinished(data);
                    }
                }
                break;

            default:
                break;
        }
    }

    private NetWorkStateReceiver netWorkStateReceiver;

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("onRequestPermissions", String.valueOf(requestCode));
        // A granted camera result goes on to the read-storage check, and a granted read result
        // goes on to the write-storage check; the write and 199 blocks take no action either way.
        switch (requestCode) {
            case ST_PERMISSION_REQUEST_CAMERA: {
                // An empty grantResults, as when the request is interrupted, counts as not
                // granted, so no further check is started.
                if (grantResults.length > 0&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)) {
                    checkReadPermission();
                }
            }
            case ST_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)) {
                    checkWritePermission();
                }
            }
            case ST_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0&&grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                }else if(grantResults.length > 0){
                }
            }
            break;
            case 199:{
                if (grantResults.length > 0&& grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                }else if(grantResults.length > 0){
                }
            }
            break;
        }
    }

    /**
     * 检查摄像头权限
     */
    private void checkCameraPermission() {
        Log.i("checkCameraPermission", "checkCameraPermission");
        // Runtime permissions exist only from API 23, so nothing is requested on older versions; a
        // request is made only when the permission is not yet held, and its answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 申请相机权限
                requestPermissions(new String[]{Manifest.permission.CAMERA},ST_PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    /**
     * 检查读存储权限
     */
    private void checkReadPermission() {
        Log.i("checkReadPermission", "checkReadPermission");
        // Reached after a granted camera result; same API and already-granted guards as the camera
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 读存储权限
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ST_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * 检查写存储权限
     */
    private void checkWritePermission() {
        Log.i("checkWritePermission", "checkWritePermission");
        // Last step of the chain, reached after a granted read result; a result for this code
        // leads to no further request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 写存储权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ST_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }
}
