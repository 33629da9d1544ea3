/*
 * Connects the game's Unity side to the SQwanCore SDK. Calls from the game (init, login, pay, role
 * reports and assorted actions in handlerMessage) are passed to SQwanCore, mostly on the UI
 * thread. Results go back through ChannelManager.CallUnity as an event name plus a string map that
 * carries a statusCode. initSdk has to succeed first: its callback fills gid and pid, sets the
 * init flag and registers the SDK-wide listeners. The login callbacks and the logout listener
 * share the isLogined and firstLogin flags, and these decide whether login opens a first login or
 * an account switch.
 */
package com.braviza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.braviza.activity.UnityPlayerActivity;
import com.braviza.core.BaseActivity;
import com.braviza.core.BaseSDK;
import com.braviza.core.ChannelManager;
import com.parameters.share.ShareImageInfo;
import com.parameters.share.ShareMessage;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSDK extends BaseSDK {

	private static final String TAG = "ChannelSDK";

	/**
	 * Replaced by initSdk. It must be a UnityPlayerActivity, because the init callback casts it to
	 * one.
	 */
	private Activity activity;

	/**
	 * Stays null until initSdk runs. The screenshot listener and the agreement dialog use it.
	 */
	private Context context;

	/**
	 * gid and pid are copied from the SDK app config in the init success callback. Until then they
	 * are null, and login, the questionnaire URL and getGidPid all read them.
	 */
	private String gid;
	private String pid;

	/**
	 * Set only in the init success callback. login checks it before doing anything.
	 */
	private boolean isSdkInited = false;
	private boolean isLogined = false;
	// 初始化37福利SDK的时候 需要appkey做参数
	private String appkey = "YOUR_APP_KEY";

	/**
	 * Cleared only by the first successful login. Every later login call goes through
	 * changeAccount instead.
	 */
	private boolean firstLogin = true;

	public ChannelSDK(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reads the SDK_FLAG meta-data entry from the app manifest. The "and_test" default survives
	 * only when the package lookup throws; a missing key instead gives null.
	 */
	@Override
	public String getSdkFlag() {
		showLog("getSdkFlag");
		String sdkFlag = "and_test";
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			sdkFlag = appInfo.metaData.getString("SDK_FLAG");
			showLog(sdkFlag);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			showLog(e.toString());
		}
		return sdkFlag;
	}

	@Override
	public void initSdk(final Activity activity, Context context) {
		// 初始化37sdk 需要在此传入appkey
		this.context = context;
		this.activity = activity;

		// The SQwanCore calls run on the UI thread. This method may be reached from login, so it
		// is not always called on that thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SQwanCore.getInstance().init(ChannelSDK.this.activity, appkey,
						new SQResultListener() {
							@Override
							public void onSuccess(Bundle bundle) {
								isSdkInited = true;
								SQAppConfig appConfig = SQwanCore.getInstance()
										.getAppConfig();
								gid = appConfig.getGameid();
								pid = appConfig.getPartner();
								String imei = bundle.getString("imei");
								boolean isUpdate = bundle
										.getBoolean("is_update");
								String update_type = bundle
										.getString("update_type");
								regSDKListener();
								((UnityPlayerActivity) ChannelSDK.this.activity)
										.onUserConfirm();
								showLog("@@@init sdk success.");
								HashMap<String, String> params2 = new HashMap<>();
								params2.put("statusCode", "1");
								ChannelManager.CallUnity("init", params2);
							}

							@Override
							public void onFailture(int code, String msg) {
								showLog("初始化失败 code:" + code + " msg:" + msg);
							}
						});
			}
		});
	}

	/**
	 * Starts a login once the game is ready, unless a login already succeeded.
	 */
	@Override
	public void setGameReady() {
		if (!this.isLogined) {
			this.login(null);
		}

	}

	// 所有需要监听的事件在此进行监听
	public void regSDKListener() {

		SQwanCore.getInstance().setSwitchAccountListener(
				new SQResultListener() {

					@Override
					public void onSuccess(Bundle bundle) {
						String token = bundle.getString("token");
						showLog("悬浮窗切换账号成功");
						HashMap<String, String> params2 = new HashMap<>();
						params2.put("statusCode", "1");
						params2.put("token", token);
						ChannelManager.CallUnity("switchAccount", params2);
					}

					@Override
					public void onFailture(int code, String msg) {
						showLog("悬浮窗切换账号失败 code:" + code + " msg:" + msg);
					}
				});

		// Fires when the SDK sends the player back to the login screen. Clearing isLogined lets
		// the next setGameReady start a login again.
		SQwanCore.getInstance().setBackToGameLoginListener(new SQResultListener() {

			@Override
			public void onSuccess(Bundle bundle) {
				showLog("SDK进行用户注销");
				isLogined = false;
				HashMap<String, String> params2 = new HashMap<>();
				params2.put("statusCode", "1");
				ChannelManager.CallUnity("logout", params2);
			}

			@Override
			public void onFailture(int code, String msg) {
			}
		});

		// 通知Unity截图，然后等待截图文件生成
		SQwanCore.getInstance().setScreenshotListener(new IScreenshotListener() {
			@Override
			public Bitmap createScreenshot() {
				String fileName = ChannelSDK.this.context.getExternalFilesDir(null) + "/sdkScreenCapture.png";
				showLog("检测图片地址: " + fileName);
				deleteFile(fileName);
				HashMap<String, String> params2 = new HashMap<>();
				params2.put("statusCode", "1");
				params2.put("fileName", "sdkScreenCapture.png");
				ChannelManager.CallUnity("screenCapture", params2);
				try {
					File file = new File(fileName);
					for (int i = 1; i < 10; i++) {
						Thread.sleep(500);
						if (file.isFile() && file.exists()) {
							showLog("生成图片成功，延迟：" + i);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return BitmapFactory.decodeFile(fileName);
			}
		});

		// 添加实名认证回调方法
		SQwanCore.getInstance().performFeature(context,"authResultCheck",null,new SQResultListener() {

			@Override
			public void onSuccess(Bundle bundle) {
				showLog("实名认证回调成功");
			}

			@Override
			public void onFailture(int code, String msg) {
				// A failed real-name check is sent to the game as "authResultCheck" with
				// statusCode -1. Success is only logged.
				showLog("实名认证回调失败，踢出游戏");
				HashMap<String, String> params2 = new HashMap<>();
				params2.put("statusCode", "-1");
				ChannelManager.CallUnity("authResultCheck", params2);
			}
		});
	}

	@Override
	public void login(JSONObject jsonArgs) {
		showLog("开始登陆SDK 是否首次登录: " + this.firstLogin);
		// When the SDK is not yet initialized, this call only starts init and returns. The login
		// itself waits for a later call, for example setGameReady.
		if (!this.isSdkInited) {
			showLog("当前sdk未初始化，先进行初始化");
			this.initSdk(activity, ChannelSDK.this.context);
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ChannelSDK.this.firstLogin) {
					SQwanCore.getInstance().login(ChannelSDK.this.activity,
							new SQResultListener() {
								@Override
								public void onSuccess(Bundle bundle) {
									isLogined = true;
									firstLogin = false;
									String token = bundle.getString("token");
									showLog("SDK登录成功");
									HashMap<String, String> params2 = new HashMap<>();
									params2.put("token", token);
									params2.put("statusCode", "1");
									params2.put("gid", ChannelSDK.this.gid);
									params2.put("pid", ChannelSDK.this.pid);
									ChannelManager.CallUnity("login", params2);
								}

								@Override
								public void onFailture(int code, String msg) {
									showLog("SDK登录失败 code:" + code + " msg:"
											+ msg);
								}
							});
				} else {
					// After the first login, the same entry point switches accounts. Both branches
					// report the same "login" event with token, gid and pid.
					SQwanCore.getInstance().changeAccount(ChannelSDK.this.activity,
							new SQResultListener() {
								@Override
								public void onSuccess(Bundle bundle) {
									isLogined = true;
									String token = bundle.getString("token");
									showLog("SDK登录成功");
									HashMap<String, String> params2 = new HashMap<>();
									params2.put("token", token);
									params2.put("statusCode", "1");
									params2.put("gid", ChannelSDK.this.gid);
									params2.put("pid", ChannelSDK.this.pid);
									ChannelManager.CallUnity("login", params2);
								}

								@Override
								public void onFailture(int code, String msg) {
									showLog("SDK登录失败 code:" + code + " msg:"
											+ msg);
								}
							});
				}
			}
		});
	}

	/**
	 * Returns the flag as the text "true" or "false" for the Unity side.
	 */
	@Override
	public String isLogined() {
		return this.isLogined ? "true" : "false";
	}

	@Override
	public void pay(JSONObject jsonArgs) throws JSONException {
		// Every key is required: getString and getBoolean throw JSONException when one is missing,
		// so nothing is sent.
		final String orderId = jsonArgs.getString("orderId");// 订单号
		final String money = jsonArgs.getString("money");// 价格(单位元)
		String goodId = jsonArgs.getString("productId");// 物品id
		final String extraData = jsonArgs.getString("extraData");// 自定义数据
		String roleId = jsonArgs.getString("playerId"); //角色ID
		String roleName = jsonArgs.getString("playerName"); //角色名
		String roleLevel = jsonArgs.getString("playerLevel"); //角色等级
		String serverID = jsonArgs.getString("serverId"); //服务器ID
		String serverName = jsonArgs.getString("serverName"); //服务器名
		final String currencyName = jsonArgs.getString("currencyName");// 虚拟币名称
		boolean isBaseCharge = jsonArgs.getBoolean("isBaseCharge");

		final String productName;
		// For a base charge the name is ten units per yuan, so money "6" with currencyName "gems"
		// gives "60gems". Otherwise money "6" gives "6元礼包". In the base-charge case, money has to
		// be a whole number for Integer.valueOf.
		if (isBaseCharge) {
			productName = "" + (Integer.valueOf(money) * 10) + currencyName;
		} else {
			productName = money + "元礼包";
		}
		showLog("支付参数：" + jsonArgs.toString());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The same ratio of 10 currency units per yuan that the base-charge product name
				// uses. roleLevel and money are parsed only here, on the UI thread.
				int rate = 10;
				SQwanCore.getInstance().pay(ChannelSDK.this.activity, orderId, productName, currencyName,
						serverID, serverName, extraData, roleId, roleName,
						Integer.parseInt(roleLevel), Float.parseFloat(money),
						rate, new SQResultListener() {
							@Override
							public void onSuccess(Bundle bundle) {
								showLog("SDK支付成功 ");
							}

							@Override
							public void onFailture(int code, String msg) {
								showLog("SDK支付失败 code:" + code + " msg:" + msg);
							}
						});
			}
		});
	}

	/**
	 * uploadType：login 登陆上报, createRole 创建角色上报, levelUp 等级提升上报
	 * */
	@Override
	public void uploadPlayerInfo(JSONObject jsonArgs) throws JSONException {
		final String type = jsonArgs.getString("uploadType");// 调用事件
		final String serverId = jsonArgs.getString("serverId");
		final String serverName = jsonArgs.getString("serverName");
		final String serverOpenTime = jsonArgs.getString("serverOpenTime");
		String roleId = jsonArgs.getString("playerId"); //角色ID
		final String roleName = jsonArgs.getString("playerName"); //角色名
		final String roleLevel = jsonArgs.getString("playerLevel"); //角色等级
		final String balance = jsonArgs.getString("balance");
		final String registerTime = jsonArgs.getString("registerTs");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("serverId", serverId);
				params.put("serverName", serverName);
				params.put("serverTime", serverOpenTime);
				params.put("roleId", roleId);
				params.put("roleName", roleName);
				params.put("roleLevel", roleLevel);
				params.put("balance", balance);
				params.put("partyName", "");
				params.put("vipLevel", "0");
				params.put("roleCTime", registerTime);
				// Only the three listed uploadType values submit anything. Any other type builds
				// the map and logs it but sends nothing. login and createRole send roleLevelMTime
				// "-1", and levelUp sends the current time in seconds.
				if (type.equals("login")) {
					params.put("roleLevelMTime", "-1");
					SQwanCore.getInstance().submitRoleInfo(params);
				} else if (type.equals("createRole")) {
					params.put("roleLevelMTime", "-1");
					long time = System.currentTimeMillis() / 1000;
					// For createRole, the creation time is the current Unix time in seconds, which
					// overrides registerTs.
					params.put("roleCTime", time+"");
					SQwanCore.getInstance().creatRoleInfo(params);
				} else if (type.equals("levelUp")) {
					long time = System.currentTimeMillis() / 1000;
					params.put("roleLevelMTime", time+"");
					SQwanCore.getInstance().upgradeRoleInfo(params);
				}
				showLog("上传数据 type=" + type + ", args:" + params.toString());
			}

		});

	}

	@Override
	public void handlerMessage(String method, JSONObject message) throws JSONException {
		// Action names are matched case-insensitively. Any unknown name ends in the log at the
		// end.
		if ("showAgeTip".equalsIgnoreCase(method)) {
			activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SQwanCore.getInstance().performFeature(activity, "showAgeAppropriate", null, null);
                }
            });
		} else if ("showAgreementTip".equalsIgnoreCase(method)) {
			activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SQwanCore.getInstance().showUAgreement(ChannelSDK.this.context);
                }
            });
		} else if ("showQuestionnaireView".equalsIgnoreCase(method)) {
            String wjId = message.getString("wjId");
            String wjUrl = message.getString("wjUrl");
            String roleId = message.getString("playerId"); //角色ID
            String userId = message.getString("uid"); //用户ID
            String serverId = message.getString("serverId"); //服务器ID
            // The timestamp is in seconds and is used twice: once in the signed string and once in
            // the URL parameter, so both hold the same value.
            String timestamp = "" + System.currentTimeMillis() / 1000;
            /******md5规则***********
             1.将以下字段按照 key1=value1key2=value2 规则拼接成字符串，末尾拼接appkey
             格式："drid=%sdsid=%sgid=%spid=%stime=%suid=%swjid=%s"+appkey
             2.将1中拼接好的字符串进行MD5加密并转换成小写十六进制
             *********************/
            String md5Key = String.format("drid=%sdsid=%sgid=%spid=%stime=%suid=%swjid=%s%s", roleId, serverId, gid, pid, timestamp, userId, wjId, appkey);
            String md5Value = this.md5(md5Key);
            // The pipe-separated parameter repeats the signed fields with the digest placed
            // between pid and the timestamp. The result is then appended to wjUrl as the
            // sojumpparm query value.
            String param2 = String.format("%s|%s|%s|%s|%s|%s|%s|%s", roleId, serverId, gid, pid, md5Value, timestamp, userId, wjId);
            final String url = String.format("%s?sojumpparm=%s", wjUrl, param2);
            showLog("dxxd wj url = " + url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SQwanCore.getInstance().showSQWebDialog(url);
                }
            });
        } else if ("captureScreenResult".equalsIgnoreCase(method)) {

        } else if ("shareImgWithPath".equalsIgnoreCase(method)) {
            String imgPath = message.getString("filePath");
            // This branch runs on the caller's thread, not the UI thread. If the path can't be
            // decoded, the bitmap is null.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            ShareImageInfo shareImageInfo = new ShareImageInfo();
            shareImageInfo.setBitmap(bitmap);//传入需要分享的Bitmap
            ShareMessage shareMessage = new ShareMessage();
            shareMessage.setShareMessage(shareImageInfo);
            SQwanCore.getInstance().share(shareMessage, new SQResultListener(){
                @Override
                public void onSuccess(Bundle bundle) {
                    showLog("37接口分享成功");
                }

                @Override
                public void onFailture(int i, String s) {
                    showLog("37接口分享失败");
                }
            });
        } else if ("openSDKUrl".equalsIgnoreCase(method) || "jumpReview".equalsIgnoreCase(method)) {
            final String url = message.getString("url");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SQwanCore.getInstance().showSQWebDialog(url);
                }
            });
        } else if ("joinQQGroup".equalsIgnoreCase(method)) {
            String group_url = message.getString("url");
            // The intent carries only the URL as data, with no action set. Any failure to start
            // it, such as no app to handle it, is caught and only logged.
            Intent intent = new Intent();
            intent.setData(Uri.parse(group_url));
            try{
                activity.startActivity(intent);
            } catch (Exception ec) {
                showLog("分享qq群失败, 未安装手Q或安装的版本不支持");
            }
        } else if ("shareFile".equalsIgnoreCase(method)) {
            String path = message.getString("path");
            File shareFile = new File(path);
            if (shareFile.exists()) {
                // The FileProvider authority must match a provider declared in the manifest.
                // Granting read permission lets the receiving app open the content URI.
                Uri fileUri = FileProvider.getUriForFile(activity, "com.braviza.zmsl_37.fileprovider", shareFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // 设置分享内容的类型
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(Intent.createChooser(shareIntent, "Share"), BaseActivity.ACTIVITY_SHARE);
                // Portrait orientation is requested right after the chooser opens; request code
                // ACTIVITY_SHARE identifies its result.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                showLog("分享异常， 文件不存在:" + path);
            }
        } else {
            showLog("异常的action，未处理！-" + method);
        }
	}


	public void showLog(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Returns true only when a regular file existed and was deleted. A missing path or a directory
	 * gives false.
	 */
	public boolean deleteFile(String path){
		File file = new File(path);
		if (file.isFile() && file.exists()) {
			return file.delete();
		} else {
			// 文件不存在
			return false;
		}
	}

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if MD5 is unavailable.
     * getBytes uses the platform default charset.
     */
    private String md5(String key) {
        String md5Str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5"); //创建MD5加密方式对象
            byte[] bs = digest.digest(key.getBytes());

            StringBuilder sb = new StringBuilder(); //可变长的字符串
            for (byte b : bs) {
                // Masking turns a signed byte into 0–255, so -1 becomes 255 and prints "ff". The
                // padding makes byte 10 print "0a", not "a", which keeps every byte at two
                // characters.
                int i = b & 0xff;//获取低八位有效值
                String s = Integer.toHexString(i); //将整数转化成16进制
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s); //加入变长字符串中
            }

            md5Str = sb.toString(); //将变长字符串转换为字符串
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    /**
     * Builds {"gid":…,"pid":…} for the Unity side. Before init succeeds, both fields are null.
     * org.json's put drops a name whose value is null, so the result is then "{}".
     */
    @Override
    public String getGidPid() {
	    JSONObject gidPid = new JSONObject();
	    try {
            gidPid.put("gid", this.gid);
            gidPid.put("pid", this.pid);
        } catch (Exception e) {
            Log.w("Unity", String.format("getGidPid, json构建失败, gid:%s, pid:%s, error:%s", this.gid, this.pid, e.getMessage()));
        }
        return gidPid.toString();
    }

}
