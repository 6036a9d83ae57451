/*
 * Checks the init type 4 pay that runs through JPay and its screens, and the plugin hooks in JPay,
 * JViewActivity and JPayActivity. tdPay starts a game whose server answers 3, so the pay opens
 * JPayActivity, which ExampleGame.settle hosts. The Alipay and UnionPay paid flags decide each
 * result. The plugin's progress is read from the JPlugin log. Tests that build their own activity
 * call JPay.init directly, with no game running.
 */
package com.selrarel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.alipay.android.app.sdk.AliPay;
import com.renlatro.sdk.JPay;
import com.renlatro.sdk.JPayActivity;
import com.renlatro.sdk.JPayService;
import com.renlatro.sdk.JViewActivity;
import com.selrarel.example.ExampleGame;
import com.umeng.analytics.game.UMGameAgent;
import com.unionpay.UPPayAssistEx;

import host.ShadowCBGameJniCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TdPayTest {
	private static ActivityController<JPayActivity> tdPay() throws Exception {
		// Answer 3 makes the init type 4, so the game pays with paycode 1; settle has already run
		// the pay screen and waited for its result.
		ExampleGame.start("460001234567890", "CMCC", 3, new Intent().putExtra("call", "pay"));
		return ExampleGame.payScreen();
	}

	private static List<String> pluginLog() {
		return ExampleGame.logs("JPlugin");
	}

	@After
	public void unpaid() {
		// The static paid flags are reset so that one test's success does not reach the next.
		AliPay.setPaid(false);
		UPPayAssistEx.setPaid(false);
	}

	@Test
	public void tdPayByAlipayReachesTheGame() throws Exception {
		AliPay.setPaid(true);
		tdPay();
		// A paid Alipay pay reports channel 5 with paycode 1 and records the 500_coin payment.
		assertEquals("[nativePayCallback(5, 1)]", ShadowCBGameJniCallback.calls.toString());
		assertEquals("500_coin x1 money=4.0 price=520.0 source=7", UMGameAgent.payments.get(0));
	}

	@Test
	public void unionpayResultComesBackThroughOnActivityResult() throws Exception {
		tdPay();
		assertEquals("[nativePayCallback(0, ERROE)]", ShadowCBGameJniCallback.calls.toString());
		UPPayAssistEx.setPaid(true);
		JPayActivity screen = tdPay().get();
		// When paid, UnionPay's result reaches JPayActivity through settle's receiveResult and
		// gives (5, 1).
		assertEquals("[nativePayCallback(5, 1)]", ShadowCBGameJniCallback.calls.toString());
		// A cancelled result with UnionPay's request code adds one failure, so each result
		// delivered to onActivityResult makes its own callback.
		shadowOf(screen).callOnActivityResult(UPPayAssistEx.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals("[nativePayCallback(5, 1), nativePayCallback(0, ERROE)]", ShadowCBGameJniCallback.calls.toString());
	}

	@Test
	public void initNeedsCIdAndVCodeAndStartsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null second or third argument makes init return -1.
		assertEquals(-1, JPay.getInstance().init(activity, null, "ZLHY", "10002", "1"));
		assertEquals(-1, JPay.getInstance().init(activity, "5005", null, "10002", "1"));
		// The service is read before the successful call, so one of the failing calls already
		// started JPayService.
		assertEquals(JPayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(0, JPay.getInstance().init(activity, "5005", "ZLHY", "10002", "1"));
		// A successful init shows up as the plugin logging onCreate flow = init.
		assertTrue(pluginLog().contains("onCreate flow = init"));
	}

	@Test
	public void initFailsWhenThePluginArchiveCannotBeParsed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A JPlugin.apk in the files directory that cannot be parsed makes init fail before the
		// plugin starts.
		Files.write(new File(activity.getFilesDir(), "JPlugin.apk").toPath(), "not an apk".getBytes());
		assertEquals(-1, JPay.getInstance().init(activity, "5005", "ZLHY", "10002", "1"));
		assertFalse(pluginLog().contains("onCreate flow = init"));
	}

	@Test
	public void repeatInitStopsTheOldPluginThread() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JPay.getInstance().init(activity, "5005", "ZLHY", "10002", "1");
		// The log is cleared so that only the second init's plugin lines are compared.
		ShadowLog.clear();
		JPay.getInstance().init(activity, "5005", "ZLHY", "10002", "1");
		// The old plugin thread is stopped before the new plugin logs its init, in that order.
		assertEquals("[stopThreadRun, onCreate flow = init]", pluginLog().toString());
	}

	@Test
	public void viewActivityHandsTheBackKeyToThePlugin() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JPay.getInstance().init(activity, "5005", "ZLHY", "10002", "1");
		JPay.getInstance().startViewActivity();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		JViewActivity view = Robolectric.buildActivity(JViewActivity.class, started).setup().get();
		// Keys other than back are not consumed and leave the screen open.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(view.isFinishing());
		// Back is consumed and finishes the view screen.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(view.isFinishing());
	}

	@Test
	public void payScreenHooksReachThePlugin() throws Exception {
		ActivityController<JPayActivity> screen = tdPay();
		ShadowLog.clear();
		// Pausing and then resuming the screen must reach the plugin's network check.
		screen.pause().resume();
		assertTrue(pluginLog().contains("checkNetworkStatus"));
		AliPay.setPaid(true);
		screen.get().reloadPluginApk();
		// settle is run again to pump the reloaded pay until a new callback arrives; payScreen is
		// still set from tdPay, so settle does not return early.
		ExampleGame.settle();
		// The first failure comes from the unpaid tdPay, and the reload's paid Alipay pay adds (5,
		// 1).
		assertEquals("[nativePayCallback(0, ERROE), nativePayCallback(5, 1)]", ShadowCBGameJniCallback.calls.toString());
		// Destroying the screen must make the plugin dismiss its dialogs.
		screen.destroy();
		assertTrue(pluginLog().contains("dismissAllDialog"));
	}
}
