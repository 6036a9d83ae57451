/*
 * Checks the update, web, rebind and account calls end to end. ExampleGame.start launches the game
 * with a 46000 SIM, server answer 1 and the meta-data channel passed in. The results are read from
 * Robolectric's shadows: the latest dialog, started activities and services, window views, and the
 * CBGamePlatformApi log. CTCC meta-data with that SIM leaves no channel, and the last test uses
 * this to show that calls then do nothing.
 */
package com.selrarel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.garmetor.leadtone.aoe.cplane.BindAoeService;

import com.selrarel.example.ExampleGame;
import com.selrarel.example.ExampleGameActivity;
import com.selrarel.platform.api.CBGamePlatformApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {
	private static final String URL = "https://example.com/game/update";

	private static ExampleGameActivity game(String channel, String call) throws Exception {
		return ExampleGame.start("460001234567890", channel, 1, new Intent().putExtra("call", call).putExtra("url", URL));
	}

	private static List<String> apiLog() {
		List<String> messages = new ArrayList<String>();
		for (String message : ExampleGame.logs("CBGamePlatformApi")) {
			// Only the SDK's calling and error lines are kept, so that other lines logged under
			// the tag leave the expected lists unchanged.
			if (message.contains("calling") || message.contains("error")) {
				messages.add(message);
			}
		}
		return messages;
	}

	@Test
	public void updateDialogButtons() throws Exception {
		ExampleGameActivity game = game("CMCC", "update");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle());
		assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(URL, view.getDataString());
		assertTrue(game.isFinishing());

		// A second start replaces the first game, so the dialog read next belongs to the new game.
		game = game("CMCC", "update");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Quitting finishes the game without opening any page.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
	}

	@Test
	public void openWebShowsThePage() throws Exception {
		ExampleGameActivity game = game("CMCC", "web");
		assertEquals(URL, shadowOf(ExampleGame.openedWebView(game)).getLastLoadedUrl());
	}

	@Test
	public void rebindBroadcastStartsBindAoeService() throws Exception {
		// With a null call, onCreate only runs the SDK init, which is enough to test the
		// broadcast.
		game("CMCC", null);
		Intent service = ExampleGame.rebind();
		assertEquals(BindAoeService.class.getName(), service.getComponent().getClassName());
		assertEquals("[BindAoeService started]", ExampleGame.logs("AoeDemo3 BindAoeService").toString());
	}

	@Test
	public void accountCallsReachTheChannel() throws Exception {
		game("CMCC", "account");
		// initSDK is logged during the SDK's setup, before login; the rest follow onCreate's call
		// order, so reordering those calls changes this list.
		assertEquals("[initSDK calling..., login calling..., getSessionId calling..., createFloatButton calling..., "
				+ "showFloatButton calling..., notifyZone calling..., logout calling..., quit calling..., "
				+ "destroy calling...]", apiLog().toString());
	}

	@Test
	public void callsWithNoChannelDoNothing() throws Exception {
		// A 46000 SIM under CTCC meta-data gives init type 0, so no channel is set up.
		ExampleGameActivity game = game("CTCC", "account");
		assertEquals("login error...channel is null", apiLog().get(0));
		assertEquals("", CBGamePlatformApi.getSessionId());
		CBGamePlatformApi.enforceUpadte("new", URL);
		CBGamePlatformApi.openWeb(URL);
		// These null checks hold only because nothing earlier in this test opened a dialog or a
		// web view.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ExampleGame.openedWebView(game));
		assertFalse(game.isFinishing());
	}
}
