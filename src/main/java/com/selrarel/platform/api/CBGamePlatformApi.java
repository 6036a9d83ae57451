/*
 * Picks one billing channel for the game and forwards every platform call to it. initChannelHandle
 * must run first: it stores device, package and manifest meta-data values in the shared DataZoom
 * store, derives a SIM type from the subscriber id, and posts to a billing server on a worker
 * thread while it waits. It then combines the stored Channel value, the SIM type and the server's
 * qudao answer to build one ChannelAbstract subclass and call its initSDK. The other static
 * methods read that static channel and only log while it is null, except doPay, which shows a
 * toast instead. getDefinedInfo and setDefinedInfo read and write the same DataZoom store.
 */
package com.selrarel.platform.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrarel.platform.sp.CMCCSDK;
import com.selrarel.platform.sp.CTCCSDK;
import com.selrarel.platform.sp.CUCCSDK;
import com.selrarel.platform.sp.OneFuTongSDk;
import com.selrarel.tool.DataZoom;
import com.selrarel.tool.DeviceUUID;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CBGamePlatformApi {
	private static final String TAG = "CBGamePlatformApi";
	/**
	 * Fallback address, used by readContentFromPost only when no "PostUrl" value is stored.
	 */
	public static final String POST_URL = "http://203.0.113.10/api.game.com/root/api.php?api=Billing&format=json";
	private static final int SIM_TYPE_UNKNOW = 0x0;
	private static final int SIM_TYPE_CMCC = 0x1;
	private static final int SIM_TYPE_CTCC = 0x2;
	private static final int SIM_TYPE_CUCC = 0x3;
	/**
	 * Holds the result of checkWhatsTheSIMType once initChannelHandle has run, and SIM_TYPE_UNKNOW
	 * before that.
	 */
	private static int SIM_TYPE = SIM_TYPE_UNKNOW;

	/**
	 * Stays null until routing in initChannelHandle builds an SDK, and also after routing when no
	 * route matches, for example when InitType ends as "0".
	 */
	private static ChannelAbstract channel = null;
	/**
	 * Routing code: "-1" before init, "0" when the SIM type rules out the chosen route, and "1" to
	 * "4" for the CMCC, CTCC, CUCC and OneFuTong SDKs.
	 */
	public static String InitType = "-1";
	public static Activity thisgameActivity = null;
	/**
	 * Raw response body from the last post. parse reads it.
	 */
	public static String data = "";
	/**
	 * Route choice from the server. It keeps 1 unless parse sees status "suc" and code "200", so a
	 * failed post routes as if the server had answered 1.
	 */
	public static int qudao = 1;

	/**
	 * Blocks the calling thread until the network post finishes, because the routing below depends
	 * on qudao.
	 */
	public void initChannelHandle(Activity gameActivity) {
		thisgameActivity = gameActivity;
		SIM_TYPE = checkWhatsTheSIMType(gameActivity);

		TelephonyManager tm = (TelephonyManager) gameActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		DataZoom mDataZoom = DataZoom.getInstance();

		mDataZoom.addInfo("PhoneModel", android.os.Build.MODEL);
		mDataZoom.addInfo("SIM_TYPE", SIM_TYPE + "");
		mDataZoom.addInfo("PhoneNumber", tm.getLine1Number());

		mDataZoom.addInfo("VersionSDK", String.valueOf(Build.VERSION.SDK_INT));
		mDataZoom.addInfo("VersionRelease", Build.VERSION.RELEASE);

		DeviceUUID deviceuuid = new DeviceUUID(gameActivity);
		mDataZoom.addInfo("UUID", deviceuuid.getDeviceUUID());

		Display display = gameActivity.getWindowManager().getDefaultDisplay();
		mDataZoom.addInfo("DisplaySize", display.getWidth() + "x" + display.getHeight());
		// Stored through setDefinedInfo, so it goes into the same DataZoom store and is also
		// logged.
		setDefinedInfo("WifiState", String.valueOf(((WifiManager) gameActivity
				.getSystemService(Context.WIFI_SERVICE)).getWifiState()));
		try {
			PackageManager pm = gameActivity.getPackageManager();
			String packName = gameActivity.getPackageName();

			PackageInfo info = pm.getPackageInfo(packName, 0);
			mDataZoom.addInfo("VersionName", info.versionName);
			mDataZoom.addInfo("VersionCode", info.versionCode + "");

			ApplicationInfo ai = pm.getApplicationInfo(packName,
					PackageManager.GET_META_DATA);
			String appName = ai.loadLabel(pm).toString();
			mDataZoom.addInfo("AppName", appName);
			// Copies every manifest meta-data entry into DataZoom under its own key. Later lookups
			// such as MGameId, Channel or PostUrl read that store, so those values can come from
			// these entries.
			if (ai.metaData != null) {
				Iterator<String> iterator = ai.metaData.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = ai.metaData.get(key).toString();

					mDataZoom.addInfo(key, value);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, no version, app name or meta-data is stored, and later
			// reads of those keys get whatever DataZoom returns for a missing key.
			e.printStackTrace();
		}
		String SMStype = "";
		// Sent as mobileType. An unknown SIM counts as CMCC and sends "1", CUCC sends "2" and CTCC
		// sends "3". This numbering differs from the SIM_TYPE constants, where CTCC is 2 and CUCC
		// is 3.
		if (SIM_TYPE == SIM_TYPE_CMCC || SIM_TYPE == SIM_TYPE_UNKNOW) {
			SMStype = String.valueOf(1);
		} else if (SIM_TYPE == SIM_TYPE_CUCC) {
			SMStype = String.valueOf(2);
		} else if (SIM_TYPE == SIM_TYPE_CTCC) {
			SMStype = String.valueOf(3);
		}
		final String mobileType = SMStype;
		// Android refuses network on the main thread, so the post runs on its own thread; the
		// routing below waits for its answer.
		Thread post = new Thread(new Runnable() {
			public void run() {
				try {
					readContentFromPost(getDefinedInfo("MGameId"), mobileType,
							getDefinedInfo("ChannelServer"));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		post.start();
		try {
			// join makes the post synchronous. Exceptions inside the thread are only printed, so
			// after a failure qudao keeps its previous value.
			post.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// First step of routing: the stored Channel value, the SIM type and qudao give Mequdao.
		// For example, Channel "CMCC" with a CUCC SIM and qudao 2 gives "TD". A qudao with no
		// matching branch leaves Mequdao empty, so no SDK is built and InitType is not changed.
		String qudao_can = getDefinedInfo("Channel");
		String Mequdao = "";

		if (qudao_can.equals("CMCC")) {
			if (SIM_TYPE == SIM_TYPE_CMCC || SIM_TYPE == SIM_TYPE_UNKNOW) {
				if (qudao == 1) {
					Mequdao = "CMCC";
				} else if (qudao == 3) {
					Mequdao = "TD";
				}
			} else if (SIM_TYPE == SIM_TYPE_CUCC) {
				if (qudao == 1) {
					Mequdao = "CUCC";
				} else if (qudao == 2) {
					Mequdao = "TD";
				}
			} else if (SIM_TYPE == SIM_TYPE_CTCC) {
				if (qudao == 1) {
					Mequdao = "CTCC";
				} else if (qudao == 2) {
					Mequdao = "TD";
				}
			}

		} else if (qudao_can.equals("CUCC")) {
			if (qudao == 1) {
				Mequdao = "CUCC";
			}
			if (qudao == 2) {
				Mequdao = "TD";
			}
			
		} else if (qudao_can.equals("CTCC")) {
			if (qudao == 1) {
				Mequdao = "CTCC";
			}
			if (qudao == 2) {
				Mequdao = "TD";
			}
		}

		// Second step: Mequdao and the SIM type together choose the SDK class and InitType.
		if (Mequdao.equals("CMCC")) {
			switch (SIM_TYPE) {
			case SIM_TYPE_CMCC:
			case SIM_TYPE_UNKNOW:
				channel = new CMCCSDK(gameActivity);
				InitType = "1";
				break;
			case SIM_TYPE_CTCC:
				channel = new CTCCSDK(gameActivity);
				InitType = "2";
				break;
			case SIM_TYPE_CUCC:
				channel = new CUCCSDK(gameActivity);
				InitType = "3";
				break;
			default:
				break;
			}
			Log.e(InitType, "isisisisi");
		} else if (Mequdao.equals("CTCC")) {
			if (SIM_TYPE == SIM_TYPE_CTCC) {
				channel = new CTCCSDK(gameActivity);
				InitType = "2";
			} else if (SIM_TYPE == SIM_TYPE_CUCC) {
				channel = new CUCCSDK(gameActivity);
				InitType = "3";
			} else if (SIM_TYPE == SIM_TYPE_CMCC) {
				InitType = "0";
			}
		} else if (Mequdao.equals("CUCC")) {
			if (SIM_TYPE == SIM_TYPE_CTCC) {
				InitType = "0";
			} else if (SIM_TYPE == SIM_TYPE_CUCC) {
				channel = new CUCCSDK(gameActivity);
				InitType = "3";
			} else if (SIM_TYPE == SIM_TYPE_CMCC) {
				InitType = "0";
			}
		} else if (Mequdao.equals("TD")) {
			channel = new OneFuTongSDk(gameActivity);
			getDefinedInfo("ChannelID");
			InitType = "4";
		}
		// InitType decides which stored keys are passed. "2" passes empty strings, "4" uses the
		// three-argument overload with ChannelID, and "0" or "-1" skips initSDK entirely.
		if (InitType.equals("1")) {
			String CMAppid = getDefinedInfo("MGameId");
			String CMAppKey = getDefinedInfo("MGameKey");
			initSDK(CMAppid, CMAppKey);
		} else if (InitType.equals("2")) {
			initSDK("", "");
		} else if (InitType.equals("3")) {
			String CUAppid = getDefinedInfo("UGameId");
			String CUAppKey = getDefinedInfo("UGameKey");
			initSDK(CUAppid, CUAppKey);
		} else if (InitType.equals("4")) {
			String channelid = getDefinedInfo("ChannelID");
			initSDK("", "", channelid);
		}
	}

	/**
	 * Lets callers check which route initChannelHandle chose.
	 */
	public static String getInitTypes() {
		return InitType;
	}

	/**
	 * Posts the three values, reads the whole reply into data and then calls parse. Any
	 * IOException escapes before parse, so qudao stays unchanged.
	 */
	public static void readContentFromPost(String MyappId, String mobileType,
			String channelId) throws IOException, JSONException {
		// Post请求的url，与get不同的是不需要带参数

		String definedUrl = getDefinedInfo("PostUrl");
		// A stored "PostUrl" overrides POST_URL.
		URL postUrl = new URL(definedUrl != null ? definedUrl : POST_URL);

		// 打开连接
		HttpURLConnection connection = (HttpURLConnection) postUrl
				.openConnection();
		// 设置是否向connection输出，因为这个是post请求，参数要放在
		// http正文内，因此需要设为true
		connection.setDoOutput(true);
		// Read from the connection. Default is true.
		connection.setDoInput(true);
		// 默认是 GET方式
		connection.setRequestMethod("POST");
		// Post 请求不能使用缓存
		connection.setUseCaches(false);

		// Redirects are followed, so the reply read below can come from the redirect target.
		connection.setInstanceFollowRedirects(true);
		// 配置连接的Content-type，配置为application/x-www-form-urlencoded的

		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		// 连接，从postUrl.openConnection()至此的配置必须要在connect之前完成，

		String content = "{\"appId\":" + MyappId + ",\"mobileType\":" + mobileType
				+ ",\"channleid\":" + channelId + "}";
		Log.e(content, "123");
		// 要注意的是connection.getOutputStream会隐含的进行connect。
		connection.connect();
		Log.e("bbbbbb", "aaaaaaaa");
		DataOutputStream out = new DataOutputStream(
				connection.getOutputStream());

		// 将参数输出到连接
		out.writeBytes(content);
		// 输出完成后刷新并关闭流
		out.flush();
		out.close(); // flush and close
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));

		String line;
		// Reset before reading so an earlier reply is not kept. Lines are joined without
		// separators.
		data = "";

		Log.e("ccccc", "aaaaaaaa");
		// 循环读取返回的内容
		while ((line = reader.readLine()) != null) {
			Log.e("aaaaaaa", "aaaaaaaa");
			System.out.println(line);
			data += line;
		}
		Log.e("recv date.....:", data);

		reader.close();

		// 断开连接
		connection.disconnect();
		// Runs only after the reply has been fully read and the connection closed.
		parse();
		return;
	}

	/**
	 * Expects a reply like {"status":"suc","code":"200","info":{"data":2}}, which sets qudao to 2.
	 * An empty or null data changes nothing. info.data must be a JSON integer for the Integer
	 * cast.
	 */
	private static void parse() throws JSONException {
		if (data != null && !data.equals("")) {

			JSONObject jsonob = new JSONObject(data);
			String status = jsonob.getString("status");
			String code = jsonob.getString("code");

			if (status.equals("suc") && code.equals("200")) {
				Log.e("yessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss",
						"123");
				JSONObject jsonInfo = jsonob.getJSONObject("info");
				qudao = (Integer) jsonInfo.get("data");
			}
		}
	}

	/**
	 * Maps the subscriber id by prefix. For example, an id starting "46001" gives SIM_TYPE_CUCC. A
	 * null id or any other prefix gives SIM_TYPE_UNKNOW.
	 */
	public static int checkWhatsTheSIMType(Activity activity) {
		int simType = SIM_TYPE_UNKNOW;
		TelephonyManager telManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				simType = SIM_TYPE_CMCC;
			} else if (imsi.startsWith("46001")) {
				simType = SIM_TYPE_CUCC;
			} else if (imsi.startsWith("46003")) {
				simType = SIM_TYPE_CTCC;
			}
		}
		Log.e("SMI_TYPE", String.valueOf(simType));
		return simType;

	}

	public static void initSDK(String appId, String appKey) {
		if (channel == null) {
			Log.e(TAG, "initSDK error...channel is null");
		} else {
			Log.d(TAG, "initSDK calling...");
			channel.initSDK(appId, appKey);
		}

	}

	/**
	 * Only the TD route calls this overload. ChannelAbstract's default body is empty, so it acts
	 * only in subclasses that override it.
	 */
	public static void initSDK(String appId, String appKey, String cdID) {
		if (channel == null) {
			Log.e(TAG, "initSDK error...channel is null");
		} else {
			Log.d(TAG, "initSDK calling...");
			channel.initSDK(appId, appKey, cdID);
		}
	}

	public static void login(boolean isCurrentAccount) {
		if (channel == null) {
			Log.e(TAG, "login error...channel is null");
		} else {
			Log.d(TAG, "login calling...");
			channel.login(isCurrentAccount);
		}

	}

	public static void logout() {
		if (channel == null) {
			Log.e(TAG, "logout error...channel is null");
		} else {
			Log.d(TAG, "logout calling...");
			channel.logout();
		}
	}

	/**
	 * With no channel, shows a toast on the UI thread through thisgameActivity, which is set only
	 * by initChannelHandle.
	 */
	public static void doPay(float price, String cpPayId, String productName,
			String productDesc, String roleName, String serverName,
			String gameOrderId) {
		if (channel == null) {
			thisgameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(thisgameActivity, "不支持此卡支付",
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Log.e(TAG, "doPay calling...");
			channel.doPay(price, cpPayId, productName, productDesc, roleName,
					serverName, gameOrderId);
		}
	}

	public static String getSessionId() {
		if (channel == null) {
			Log.e(TAG, "getSessionId error...channel is null");
			// Returns an empty string rather than null when no channel is chosen.
			return "";
		} else {
			Log.d(TAG, "getSessionId calling...");
			return channel.getSessionId();
		}

	}

	public static void createFloatButton() {
		if (channel == null) {
			Log.e(TAG, "createFloatButton error...channel is null");
		} else {
			Log.d(TAG, "createFloatButton calling...");
			channel.createFloatButton();
		}
	}

	public static void showFloatButton(boolean visible) {
		if (channel == null) {
			Log.e(TAG, "showFloatButton error...channel is null");
		} else {
			Log.d(TAG, "showFloatButton calling...");
			channel.showFloatButton(visible);
		}
	}

	public static void destroyFloatButton() {
		if (channel == null) {
			Log.e(TAG, "destroyFloatButton error...channel is null");
		} else {
			Log.d(TAG, "destroyFloatButton calling...");
			channel.destroyFloatButton();
		}
	}

	public static void notifyZone(String zoneId, String zoneName, String roleName) {
		if (channel == null) {
			Log.e(TAG, "notifyZone error...channel is null");
		} else {
			Log.d(TAG, "notifyZone calling...");
			channel.notifyZone(zoneId, zoneName, roleName);
		}
	}

	public static void quit() {
		if (channel == null) {
			Log.e(TAG, "quit error...channel is null");
		} else {
			Log.d(TAG, "quit calling...");
			channel.quit();
		}
	}

	/**
	 * Removes the float button before destroying the channel.
	 */
	public static void destroy() {
		if (channel == null) {
			Log.e(TAG, "destroy error...channel is null");
		} else {
			Log.d(TAG, "destroy calling...");
			channel.destroyFloatButton();
			channel.destroy();

		}
	}

	/**
	 * Every lookup goes through the DataZoom singleton and is logged with its key and value.
	 */
	public static String getDefinedInfo(String key) {
		String value = DataZoom.getInstance().getInfo(key);

		Log.i(TAG, "CBGamePlatformApi >> getDefinedInfo:[key:" + key + "|info:"
				+ value + "]");
		return value;
	}

	/**
	 * Overwrites or adds the value in the same store that initChannelHandle fills.
	 */
	public static void setDefinedInfo(String key, String value) {

		Log.i(TAG, "CBGamePlatformApi << setDefinedInfo:[key:" + key + "|info:"
				+ value + "]");
		DataZoom.getInstance().addInfo(key, value);
	}

	/**
	 * Does nothing without a channel. "Exit" finishes the game activity. "Update" opens the url
	 * with a VIEW intent and then finishes the activity, so either choice ends the activity.
	 */
	public static void enforceUpadte(String desc, final String url) {
		if (channel != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(channel._gameActivity);
			TextView text = new TextView(channel._gameActivity);
			text.setText(desc);
			text.setTextSize(21);
			builder.setTitle("更新提示");
			builder.setView(text);
			builder.setNegativeButton("退出",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							channel._gameActivity.finish();
						}
					});
			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							channel._gameActivity.startActivity(intent);
							channel._gameActivity.finish();
						}
					});
			builder.show();
		}

	}

	/**
	 * Posts to the UI thread and adds a full-screen, transparent WebView at the top left straight
	 * to the window manager. Nothing in this class removes it again.
	 */
	public static void openWeb(final String url) {
		if (channel != null) {
			channel._gameActivity.runOnUiThread(new Runnable() {
				public void run() {
					LayoutParams params = new LayoutParams();
					params.type = LayoutParams.TYPE_APPLICATION;
					params.format = PixelFormat.TRANSPARENT;
					params.width = LayoutParams.FILL_PARENT;
					params.height = LayoutParams.FILL_PARENT;
					params.gravity = Gravity.LEFT | Gravity.TOP;
					WebView webView = new WebView(channel._gameActivity);
					webView.loadUrl(url);
					channel._gameActivity.getWindowManager().addView(webView, params);
				}
			});
		}

	}
}
