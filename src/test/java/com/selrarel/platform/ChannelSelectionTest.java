/*
 * Checks how initChannelHandle picks the init type from three inputs: the SIM's IMSI prefix, the
 * Channel meta-data, and the channel number that the billing-config server answers. Each case runs
 * a fresh ExampleGame.start with no call and reads getInitTypes. It also checks the facts that
 * init stores for getDefinedInfo and the single request the server receives. When the server call
 * fails or is refused, qudao must keep its reset value. A pay with no channel must stop at a
 * toast.
 */
package com.selrarel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.selrarel.example.ExampleGame;
import com.selrarel.example.ExampleGameActivity;
import com.selrarel.platform.api.CBGamePlatformApi;
import com.selrarel.tool.DeviceUUID;

import host.BillingConfigServer;
import host.ShadowCBGameJniCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelSelectionTest {
	/**
	 * The SIMs differ only in their IMSI prefix: 46000, 46001, 46003, and 310260 for a SIM that
	 * matches none of these.
	 */
	private static final String CMCC_SIM = "460001234567890";
	private static final String CUCC_SIM = "460011234567890";
	private static final String CTCC_SIM = "460031234567890";
	private static final String OTHER_SIM = "310260000000000";

	private static String initType(String imsi, String channel, int qudao) throws Exception {
		ExampleGame.start(imsi, channel, qudao, new Intent());
		return CBGamePlatformApi.getInitTypes();
	}

	@Test
	public void startPicksTheChannelFromSimMetaDataAndServer() throws Exception {
		ExampleGameActivity game = ExampleGame.start(CMCC_SIM, "CMCC", 1, new Intent());

		assertEquals("1", CBGamePlatformApi.getInitTypes());
		// Exactly one request is posted, and its appId is the MGameId meta-data value.
		assertEquals("[{\"appId\":300008245330,\"mobileType\":1,\"channleid\":1000}]", game.server.bodies.toString());
		assertEquals("1", CBGamePlatformApi.getDefinedInfo("SIM_TYPE"));
		assertEquals("300008245330", CBGamePlatformApi.getDefinedInfo("MGameId"));
		assertEquals("CBGame", CBGamePlatformApi.getDefinedInfo("AppName"));
		assertEquals("1.0", CBGamePlatformApi.getDefinedInfo("VersionName"));
		assertEquals(new DeviceUUID(game).getDeviceUUID(), CBGamePlatformApi.getDefinedInfo("UUID"));
		assertTrue(CBGamePlatformApi.getDefinedInfo("WifiState") != null);
		// A key that was never set reads as null, and a value from setDefinedInfo reads back at
		// once.
		assertNull(CBGamePlatformApi.getDefinedInfo("NeverSet"));
		CBGamePlatformApi.setDefinedInfo("Level", "3");
		assertEquals("3", CBGamePlatformApi.getDefinedInfo("Level"));
	}

	@Test
	public void simTypeFollowsTheImsiPrefix() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// 46000 and 46002 both give 1, 46001 gives 3, 46003 gives 2, and an unknown or null IMSI
		// gives 0.
		String[][] cases = { { "460001234567890", "1" }, { "460021234567890", "1" }, { CUCC_SIM, "3" },
				{ CTCC_SIM, "2" }, { OTHER_SIM, "0" }, { null, "0" } };
		for (String[] c : cases) {
			shadowOf(tm).setSubscriberId(c[0]);
			// The IMSI is the assertion message, so a failing row names itself.
			assertEquals(c[0], c[1], String.valueOf(CBGamePlatformApi.checkWhatsTheSIMType(activity)));
		}
	}

	@Test
	public void channelFollowsMetaDataSimAndServerAnswer() throws Exception {
		// Each row is SIM, meta-data channel, server answer and expected init type. For example, a
		// 46001 SIM under CMCC gives 3 with answer 1 but 4 with answer 2. Answer 3 always gives 4.
		// Under CUCC, CTCC and CMCC SIMs give 0 and an unknown SIM gives -1.
		Object[][] cases = {
				{ CMCC_SIM, "CMCC", 1, "1" }, { OTHER_SIM, "CMCC", 1, "1" }, { CMCC_SIM, "CMCC", 3, "4" },
				{ CMCC_SIM, "CMCC", 2, "-1" }, { CUCC_SIM, "CMCC", 1, "3" }, { CUCC_SIM, "CMCC", 2, "4" },
				{ CTCC_SIM, "CMCC", 1, "2" }, { CTCC_SIM, "CMCC", 2, "4" },
				{ CUCC_SIM, "CUCC", 1, "3" }, { CTCC_SIM, "CUCC", 1, "0" }, { CMCC_SIM, "CUCC", 1, "0" },
				{ OTHER_SIM, "CUCC", 1, "-1" }, { CMCC_SIM, "CUCC", 2, "4" },
				{ CTCC_SIM, "CTCC", 1, "2" }, { CUCC_SIM, "CTCC", 1, "3" }, { CMCC_SIM, "CTCC", 1, "0" },
				{ CMCC_SIM, "CTCC", 2, "4" } };
		for (Object[] c : cases) {
			assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], initType((String) c[0], (String) c[1], (Integer) c[2]));
		}
	}

	@Test
	public void aFailedOrRefusedServerCallLeavesQudaoAsItWas() throws Exception {
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		// An MGameId of ] spoils the posted request, so the server answers fail even though it was
		// started with 3.
		meta.putString("MGameId", "]");
		ExampleGameActivity game = ExampleGame.start(CMCC_SIM, "CMCC", 3, new Intent());
		// qudao keeps its reset value of 1, and the fail answer stays in data.
		assertEquals(1, CBGamePlatformApi.qudao);
		assertEquals("1", CBGamePlatformApi.getInitTypes());
		assertTrue(CBGamePlatformApi.data.contains("\"fail\""));

		// The game is reused as context; a second init against a stopped server must also leave
		// qudao and the init type unchanged.
		BillingConfigServer stopped = new BillingConfigServer(3);
		stopped.stop();
		CBGamePlatformApi.data = "";
		CBGamePlatformApi.setDefinedInfo("PostUrl", stopped.url());
		new CBGamePlatformApi().initChannelHandle(game);
		assertEquals(1, CBGamePlatformApi.qudao);
		assertEquals("1", CBGamePlatformApi.getInitTypes());
	}

	@Test
	public void payWithNoChannelShowsTheToastAndCallsNoSdk() throws Exception {
		// A 46000 SIM under CTCC meta-data gets init type 0, so the pay must show the toast and
		// reach no SDK.
		ExampleGame.start(CMCC_SIM, "CTCC", 1, new Intent().putExtra("call", "pay"));

		assertEquals("0", CBGamePlatformApi.getInitTypes());
		assertEquals("不支持此卡支付", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowCBGameJniCallback.calls.isEmpty());
	}
}
