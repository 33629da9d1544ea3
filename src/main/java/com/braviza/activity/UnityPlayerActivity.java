/*
 * Launch activity that registers ChannelSDK as the channel SDK, shows a resource layout, and
 * builds the Unity view only once two things have both happened: a 5-second timer has run out and
 * onUserConfirm has been called. It passes lifecycle, permission, configuration and focus events
 * to the SQwanCore singleton after the base handling, and passes activity starts to it before the
 * base handling. The back key opens the SQwanCore exit dialog.
 */
package com.braviza.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.braviza.core.BaseActivity;
import com.braviza.core.ChannelManager;
import com.braviza.core.IBaseSDK;
import com.braviza.sdk.ChannelSDK;
import com.sq.data.R;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

public class UnityPlayerActivity extends BaseActivity {
    private static final String TAG = "UnityPlayerActivity：";
	/**
	 * Set by onUserConfirm. Together with isFlashViewFinished it gates startUnityView, so
	 * whichever of the two events arrives second starts Unity.
	 */
	public boolean isUserConfirmed = false;
	public boolean isFlashViewFinished = false;
	private long exitTime = 0;

    @Override
    protected IBaseSDK getSDK(){
        // BaseActivity.onCreate calls this and registers the returned instance with
        // ChannelManager.
        return new ChannelSDK(this);
    }

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sy37_account_dialog);
        // The Handler is bound to the thread running onCreate, so the runnable runs there after
        // 5000 ms. If the user confirmed earlier, this is where Unity starts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
				Log.i("dxxd", "闪屏时间结束");
				isFlashViewFinished = true;
				if (isUserConfirmed) {
					startUnityView();
				}
            }
        }, 5000);
        Log.i(TAG, "调用sdk初始化");
        // By this point super.onCreate has already called ChannelManager.init and registered the
        // SDK from getSDK.
        ChannelManager.initSdk();
    }

	public void onUserConfirm(){
		Log.i("dxxd", "玩家同意协议");
		isUserConfirmed = true;
		if (isFlashViewFinished) {
			startUnityView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The dialog's success callback finishes the activity and ends the process. The
				// failure callback does nothing, so the game keeps running.
				SQwanCore.getInstance().showExitDailog(UnityPlayerActivity.this,new SQResultListener(){
					@Override
					public void onSuccess(Bundle data) {
						finish();
						System.exit(0);
					}
					@Override
					public void onFailture(int code, String msg) {
					}
				});
				break;

			default:
				Log.d(TAG, keyCode+"");
				break;
		}
		// The back key still reaches BaseActivity.onKeyDown, which hands it to the Unity player
		// once the player exists.
		return super.onKeyDown(keyCode, event);
	}

    @Override
	protected void onStart() {
		super.onStart();
		SQwanCore.getInstance().onStart();
	}	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		SQwanCore.getInstance().onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SQwanCore.getInstance().onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SQwanCore.getInstance().onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SQwanCore.getInstance().onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SQwanCore.getInstance().onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		SQwanCore.getInstance().onNewIntent(data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SQwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SQwanCore.getInstance().onConfigurationChanged(newConfig);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SQwanCore.getInstance().onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * The framework's own resources and class loader are given to SQwanCore, and whatever it
	 * returns is what the activity uses.
	 */
	@Override
    public Resources getResources(){
    	return SQwanCore.getInstance().getResources(super.getResources());
	}
	
	@Override
    public ClassLoader getClassLoader(){
    	return SQwanCore.getInstance().getClassLoader(super.getClassLoader());
	}
	
	/**
	 * SQwanCore sees each intent before the framework starts the activity.
	 */
	@Override
	public void startActivity(Intent intent) {
		SQwanCore.getInstance().startActivity(intent);
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		SQwanCore.getInstance().startActivityForResult(intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}
}
