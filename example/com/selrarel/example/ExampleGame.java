/*
 * Runs one example-game session under Robolectric and prints what came out of it. start resets the
 * SDK's static state and the shadows' records, sets the SIM and the Channel meta-data, then
 * launches ExampleGameActivity, which makes the game's calls. settle then pumps the main looper
 * and plays the Android side of the screens the SDK opens. play and the tests read results through
 * the static fields and the helpers logs, openedWebView, rebind and payScreen. Each start replaces
 * the previous game and stops its billing-config server first.
 */
package com.selrarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import cn.garmetor.leadtone.aoe.cplane.BindAoeService;

import com.chinaMobile.MobileAgent;
import com.renlatro.sdk.JPayActivity;
import com.selrarel.platform.api.CBGamePlatformApi;
import com.umeng.analytics.game.UMGameAgent;
import com.unionpay.UPPayAssistEx;

import host.ShadowCBGameJniCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: hosts the example game under Robolectric as a phone would (SIM, the app's Channel
 * meta-data, the screens the SDK opens). Inputs are -D properties: imsi, channel, qudao (the
 * billing-config server's answer), call (pay, update, web, account or rebind), pay (doPay's seven
 * arguments, comma-separated), url, button (更新 or 退出).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Sending this action is expected to start BindAoeService, as
	 * ApiCallsTest.rebindBroadcastStartsBindAoeService checks.
	 */
	public static final String REBIND = "cn.garmetor.leadtone.aoe.cplane.REBIND";
	/**
	 * The activity from the latest start, kept so that the next start can stop its server.
	 */
	private static ExampleGameActivity game;
	/**
	 * Built by settle for the current start and null until the SDK opens that screen; every start
	 * resets it so that an old screen is never pumped.
	 */
	private static ActivityController<JPayActivity> payScreen;

	@Test
	public void play() throws Exception {
		// Every input has a default, so a bare run makes a pay with a 46000 SIM, CMCC meta-data
		// and server answer 1.
		String call = System.getProperty("call", "pay");
		Intent intent = new Intent().putExtra("call", call).putExtra("url",
				System.getProperty("url", "https://example.com/game/update"));
		if (System.getProperty("pay") != null) {
			// The limit of -1 keeps trailing empty fields, so "4,,500 coins,coin pack,1,500
			// coins," still gives the seven values that doPay reads, the last one empty.
			intent.putExtra("pay", System.getProperty("pay").split(",", -1));
		}
		ExampleGameActivity g = start(System.getProperty("imsi", "460001234567890"),
				System.getProperty("channel", "CMCC"), Integer.getInteger("qudao", 1), intent);
		System.out.println("billing-config server got " + g.server.bodies);
		Application app = RuntimeEnvironment.getApplication();
		if ("pay".equals(call) && ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		} else if ("update".equals(call)) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			// Any button value other than 退出 presses the positive button.
			boolean quit = "退出".equals(System.getProperty("button", "更新"));
			dialog.getButton(quit ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
			// The dialog hands the click on through the main looper, so the looper is idled before
			// the started activity and the finishing state are read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("started: " + shadowOf(app).getNextStartedActivity() + ", game finishing: "
					+ g.isFinishing());
		} else if ("web".equals(call)) {
			WebView web = openedWebView(g);
			System.out.println("web page: " + (web == null ? null : shadowOf(web).getLastLoadedUrl()));
		} else if ("account".equals(call)) {
			for (String message : logs("CBGamePlatformApi")) {
				if (message.contains("calling") || message.contains("error")) {
					System.out.println(message);
				}
			}
		} else if ("rebind".equals(call)) {
			System.out.println("service started: " + rebind());
			for (String message : logs("AoeDemo3 BindAoeService")) {
				System.out.println(message);
			}
		}
		// finish only marks the activity as finishing and nothing here drives onDestroy, so the
		// server is stopped directly.
		g.finish();
		g.server.stop();
	}

	/** A fresh process: SIM, Channel meta-data, then the game's activity, settled. */
	public static ExampleGameActivity start(String imsi, String channel, int qudao, Intent intent) throws Exception {
		if (game != null) {
			game.server.stop();
		}
		// The SDK keeps this state in static fields that outlive one start; without the reset, a
		// second start in the same test would inherit the previous data, qudao and init type.
		CBGamePlatformApi.data = "";
		CBGamePlatformApi.qudao = 1;
		CBGamePlatformApi.InitType = "-1";
		// channel is private and static, so reflection clears it with a null target; a leftover
		// channel would make calls work where ApiCallsTest expects "channel is null".
		Field channelField = CBGamePlatformApi.class.getDeclaredField("channel");
		channelField.setAccessible(true);
		channelField.set(null, null);
		payScreen = null;
		// Cleared so that callers see only this start's JNI callbacks and analytics records.
		ShadowCBGameJniCallback.calls.clear();
		UMGameAgent.payments.clear();
		MobileAgent.events.clear();
		Application app = RuntimeEnvironment.getApplication();
		// The SDK's SIM type follows this subscriber id, as
		// ChannelSelectionTest.simTypeFollowsTheImsiPrefix checks.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("Channel", channel);
		// qudao becomes the channel number that the game's billing-config server answers.
		intent.setClass(app, ExampleGameActivity.class).putExtra("qudao", qudao);
		// setup runs the activity through onResume, so the SDK init and the requested call have
		// run by the time it returns.
		game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
		settle();
		return game;
	}

	/**
	 * Runs the main thread's queue and hosts the screens that the SDK opens: JPayActivity, and
	 * UnionPay's pay screen, whose result goes back to JPayActivity as Android delivers it. While a
	 * pay screen is up it waits, 5 s at most, for the pay's callback.
	 */
	public static void settle() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The loop stops as soon as a new callback is recorded; at most 250 rounds of 20 ms, about
		// 5 s.
		int calls = ShadowCBGameJniCallback.calls.size();
		for (int i = 0; i < 250 && ShadowCBGameJniCallback.calls.size() == calls; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent from the queue, so each started screen is
			// seen and built once.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && started.getComponent() != null
					&& started.getComponent().getClassName().equals(JPayActivity.class.getName())) {
				payScreen = Robolectric.buildActivity(JPayActivity.class, started).setup();
			}
			// With no pay screen there is nothing to wait for, so a start that opens none returns
			// after one idle.
			if (payScreen == null) {
				return;
			}
			// UnionPay's screen is started for a result from JPayActivity; it is run here, and
			// receiveResult hands its result code and intent to JPayActivity's onActivityResult.
			ShadowActivity.IntentForResult forResult = shadowOf(payScreen.get()).getNextStartedActivityForResult();
			if (forResult != null
					&& forResult.intent.getComponent().getClassName().equals(UPPayAssistEx.PayActivity.class.getName())) {
				Activity unionpay = Robolectric.buildActivity(UPPayAssistEx.PayActivity.class, forResult.intent).setup().get();
				shadowOf(payScreen.get()).receiveResult(forResult.intent, shadowOf(unionpay).getResultCode(),
						shadowOf(unionpay).getResultIntent());
			}
			// If a pay screen never reports, the loop runs for the whole 5 s.
			Thread.sleep(20);
		}
	}

	public static ActivityController<JPayActivity> payScreen() {
		return payScreen;
	}

	/** The messages logged under a tag, oldest first. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The WebView that openWeb added to the game's window, if any. */
	public static WebView openedWebView(Activity activity) {
		// Reads the views added to the activity's window through the window manager's Robolectric
		// shadow and returns the first WebView.
		for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews()) {
			if (view instanceof WebView) {
				return (WebView) view;
			}
		}
		return null;
	}

	/** Sends the rebind broadcast and runs the service it starts; returns that service's intent. */
	public static Intent rebind() {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is delivered on the main looper, so the looper is idled before the started
		// service is looked up.
		app.sendBroadcast(new Intent(REBIND));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records a started service without running it, so BindAoeService is built and
		// given one start command here; the returned intent may be null or name another service.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null && service.getComponent().getClassName().equals(BindAoeService.class.getName())) {
			Robolectric.buildService(BindAoeService.class, service).create().startCommand(0, 1);
		}
		return service;
	}
}
