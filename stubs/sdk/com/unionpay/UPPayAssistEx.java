// Stand-in for the UnionPay client library (no registry serves it). startPay opens its pay screen
// for a result; the screen answers "fail" in the pay_result extra unless a test's own call to
// setPaid(true) makes it "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	private static boolean paid = false;

	/** Only a test's own call sets paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}

	/** The pay screen: it hands its result back at once. */
	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent data = new Intent();
			data.putExtra("pay_result", paid ? "success" : "fail");
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
