// Stand-in for the China Unicom billing SDK's Utils (no registry serves that SDK). A pay answers
// flag 3 before init, flag 2 (failed) after it, and flag 9 (paid) only when a test's own call to
// setPaid(true) says so.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public static final int FLAG_PAID = 9;
	public static final int FLAG_FAILED = 2;
	public static final int FLAG_NOT_INITIALISED = 3;

	private static final Utils mInstance = new Utils();
	private static boolean paid = false;

	private String appId;
	private boolean otherPays;
	private boolean localPay;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	private Utils() {
	}

	public static Utils getInstances() {
		return mInstance;
	}

	/** Only a test's own call sets paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company,
			String phone, String gameName, String uid, UnipayPayResultListener listener) {
		this.appId = appId;
	}

	public void setBaseInfo(Context context, boolean otherPays, boolean localPay, String url) {
		this.otherPays = otherPays;
		this.localPay = localPay;
	}

	public void pay(Context context, String paycode, String vacCode, String props, String money,
			String orderId, UnipayPayResultListener listener) {
		if (appId == null) {
			listener.PayResult(paycode, FLAG_NOT_INITIALISED, "not initialised");
		} else if (paid) {
			listener.PayResult(paycode, FLAG_PAID, "paid " + money + " for " + props);
		} else {
			listener.PayResult(paycode, FLAG_FAILED, "not paid");
		}
	}
}
