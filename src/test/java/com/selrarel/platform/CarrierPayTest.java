/*
 * Checks that each carrier pay reaches the game's JNI callback and the analytics records. Full
 * pays go through ExampleGame.start with CMCC meta-data, where the SIM alone picks the carrier.
 * The static paid flags decide between success and failure. The last two tests call PaySDKListener
 * directly, with no game running, to pin down how each paycode maps to an item and which results
 * count as success, failure or nothing.
 */
package com.selrarel.platform;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.egame.terminal.paysdk.EgamePay;

import com.chinaMobile.MobileAgent;
import com.selrarel.example.ExampleGame;
import com.selrarel.platform.sp.PaySDKListener;
import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import host.ShadowCBGameJniCallback;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierPayTest {
	private static final String[] ITEMS = { "500_coin", "1200_coin", "5_shied", "plane", "haohua_bag", "chaozhi_bag", "rand_bag" };
	/**
	 * Built with null and called directly by the last two tests.
	 */
	private final PaySDKListener listener = new PaySDKListener(null);

	private static String pay(String imsi, String paycode) throws Exception {
		// Meta-data CMCC and answer 1 leave the carrier to the SIM: 46000 gives channel 1, 46003
		// gives 2 and 46001 gives 3.
		ExampleGame.start(imsi, "CMCC", 1, new Intent().putExtra("call", "pay")
				.putExtra("pay", new String[] { "4", "", "500 coins", "coin pack", paycode, "500 coins", "4" }));
		// start has cleared the callback list, so the string holds only this pay's callbacks.
		return ShadowCBGameJniCallback.calls.toString();
	}

	private static String last(java.util.List<String> list) {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	@Before
	public void clearRecords() {
		// Cleared here as well because the listener tests record results without calling start.
		ShadowCBGameJniCallback.calls.clear();
		UMGameAgent.payments.clear();
		MobileAgent.events.clear();
	}

	@After
	public void unpaid() {
		// The paid flags are static and would otherwise carry into the next test.
		Purchase.setPaid(false);
		EgamePay.setPaid(false);
		Utils.setPaid(false);
	}

	@Test
	public void cmccPayReachesTheGame() throws Exception {
		// Unpaid, the pay fails as (0, ERROE); once paid, the same kind of start reports the
		// channel number and the paycode.
		assertEquals("[nativePayCallback(0, ERROE)]", pay("460001234567890", "30000824533001"));
		Purchase.setPaid(true);
		assertEquals("[nativePayCallback(1, 30000824533002)]", pay("460001234567890", "30000824533002"));
		// The paycode ending in 002 is recorded as 1200_coin, both as an event and as a payment.
		assertEquals("1200_coin", MobileAgent.events.get(0));
		assertEquals("1200_coin x1 money=8.0 price=1280.0 source=7", UMGameAgent.payments.get(0));
	}

	@Test
	public void ctccPayReachesTheGame() throws Exception {
		assertEquals("[nativePayCallback(0, ERROE)]", pay("460031234567890", "141178"));
		EgamePay.setPaid(true);
		assertEquals("[nativePayCallback(2, 141178)]", pay("460031234567890", "141178"));
	}

	@Test
	public void cuccPayReachesTheGame() throws Exception {
		assertEquals("[nativePayCallback(0, ERROE)]", pay("460011234567890", "9013880852420140410115851279300001"));
		Utils.setPaid(true);
		assertEquals("[nativePayCallback(3, 9013880852420140410115851279300001)]",
				pay("460011234567890", "9013880852420140410115851279300001"));
	}

	@Test
	public void eachPaycodeRecordsItsItem() {
		for (int i = 0; i < ITEMS.length; i++) {
			HashMap<String, String> result = new HashMap<String, String>();
			// For i = 0 this gives 30000824533001, which must map to ITEMS[0], 500_coin; each
			// index's paycode maps to the item at that index.
			result.put("Paycode", "3000082453300" + (i + 1));
			// 102 and 104 alternate because both must count as a successful billing.
			listener.onBillingFinish(i % 2 == 0 ? 102 : 104, result);
			assertEquals(ITEMS[i], last(MobileAgent.events));
			assertEquals("nativePayCallback(1, 3000082453300" + (i + 1) + ")", last(ShadowCBGameJniCallback.calls));
			// The codes from 141178 upward follow the same item order; for example, 141179 gives
			// 1200_coin.
			listener.paySuccess(String.valueOf(141178 + i));
			assertEquals(ITEMS[i], last(UMGameAgent.payments).split(" ")[0]);
			// Appending i + 1 to the 33-digit prefix gives the full code, for example
			// 9013880852420140410115851279300001 for i = 0; status 9 counts as paid and reports
			// channel 3.
			listener.PayResult("901388085242014041011585127930000" + (i + 1), 9, "paid");
			assertEquals(ITEMS[i], last(UMGameAgent.payments).split(" ")[0]);
			assertEquals("nativePayCallback(3, 901388085242014041011585127930000" + (i + 1) + ")",
					last(ShadowCBGameJniCallback.calls));
		}
	}

	@Test
	public void failuresCancelsAndEmptyPaycodes() {
		HashMap<String, String> empty = new HashMap<String, String>();
		empty.put("Paycode", " ");
		// A blank paycode, a null result and status 15 are all ignored: none of them gives any
		// callback.
		listener.onBillingFinish(102, empty);
		listener.onBillingFinish(102, null);
		listener.PayResult("9013880852420140410115851279300001", 15, "ignored");
		assertEquals(0, ShadowCBGameJniCallback.calls.size());

		// Each of these seven is a failure and gives exactly one (0, ERROE); an empty paycode
		// passed to paySuccess fails rather than being ignored.
		listener.onBillingFinish(401, null);
		listener.paySuccess("");
		listener.payFailed("141178", -1);
		listener.payCancel("141178");
		listener.PayResult("", 9, "paid");
		listener.PayResult("9013880852420140410115851279300001", 2, "failed");
		listener.PayResult("9013880852420140410115851279300001", 3, "failed");
		assertEquals(7, ShadowCBGameJniCallback.calls.size());
		for (String call : ShadowCBGameJniCallback.calls) {
			assertEquals("nativePayCallback(0, ERROE)", call);
		}
		// No failure may be recorded as a payment.
		assertEquals(0, UMGameAgent.payments.size());
	}
}
