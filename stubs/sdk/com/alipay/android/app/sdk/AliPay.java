// Stand-in for the Alipay client library (no registry serves it). pay answers in Alipay's result
// string form: status 6001 (not paid) unless a test's own call to setPaid(true) gives 9000.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Only a test's own call sets paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={not paid};result={}";
	}
}
