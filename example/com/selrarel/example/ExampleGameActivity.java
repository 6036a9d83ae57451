/*
 * Does the game's side of a session in one onCreate, in a fixed order: start the server, set its
 * url as PostUrl before initChannelHandle posts to it, then make the one call named in the intent.
 * For a pay with no pay extra, the init type that initChannelHandle chose picks the paycode.
 */
package com.selrarel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrarel.platform.api.CBGamePlatformApi;

import host.BillingConfigServer;

import java.io.IOException;

/**
 * The example game. It does the game's part and no more: starts its billing-config server, points
 * PostUrl at it, lets the SDK pick a channel, then makes the one call it is asked for.
 */
public class ExampleGameActivity extends Activity {
	public BillingConfigServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			// onCreate cannot throw a checked exception, so a server that fails to start aborts
			// the launch.
			server = new BillingConfigServer(intent.getIntExtra("qudao", 1));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		CBGamePlatformApi.setDefinedInfo("PostUrl", server.url());
		new CBGamePlatformApi().initChannelHandle(this);
		System.out.println("getInitTypes() = " + CBGamePlatformApi.getInitTypes());

		String call = intent.getStringExtra("call");
		String url = intent.getStringExtra("url");
		if ("update".equals(call)) {
			CBGamePlatformApi.enforceUpadte("A new version of the game is ready.", url);
		} else if ("web".equals(call)) {
			CBGamePlatformApi.openWeb(url);
		} else if ("account".equals(call)) {
			CBGamePlatformApi.login(false);
			System.out.println("getSessionId() = " + CBGamePlatformApi.getSessionId());
			CBGamePlatformApi.createFloatButton();
			CBGamePlatformApi.showFloatButton(true);
			CBGamePlatformApi.notifyZone("1", "Zone 1", "Player");
			CBGamePlatformApi.logout();
			CBGamePlatformApi.quit();
			CBGamePlatformApi.destroy();
		} else if ("pay".equals(call)) {
			String[] pay = intent.getStringArrayExtra("pay");
			// With no pay extra, the item is 500 coins for 4, with the paycode matched to the
			// channel just chosen.
			if (pay == null) {
				pay = new String[] { "4", "", "500 coins", "coin pack", paycodeFor(CBGamePlatformApi.getInitTypes()),
						"500 coins", "4" };
			}
			CBGamePlatformApi.doPay(Float.parseFloat(pay[0]), pay[1], pay[2], pay[3], pay[4], pay[5], pay[6]);
		}
	}

	/** The game's code for its 500-coin item on each channel. */
	private static String paycodeFor(String initType) {
		// Init type 2 gives 141178, 3 gives the long code and 4 gives 1; any other value, 1, 0 and
		// -1 included, falls through to the last code.
		if (initType.equals("2")) {
			return "141178";
		} else if (initType.equals("3")) {
			return "9013880852420140410115851279300001";
		} else if (initType.equals("4")) {
			return "1";
		}
		return "30000824533001";
	}

	@Override
	protected void onDestroy() {
		// Stops the server when the activity is destroyed through its lifecycle; ExampleGame also
		// stops it directly.
		server.stop();
		super.onDestroy();
	}
}
