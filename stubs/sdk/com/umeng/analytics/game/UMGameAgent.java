// Stand-in for the game analytics library (the registry has no game-analytics artifact): it records
// and logs each payment it is given.
package com.umeng.analytics.game;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UMGameAgent {
	public static final List<String> payments = new ArrayList<String>();

	/**
	 * Unlike Umeng's agent, this sends nothing; it only records and logs.
	 */
	public static void pay(double money, String item, int number, double price, int source) {
		String entry = item + " x" + number + " money=" + money + " price=" + price + " source=" + source;
		payments.add(entry);
		Log.i("UMGameAgent", "pay " + entry);
	}
}
