// Stand-in for the China Telecom billing SDK's EgamePay (no registry serves that SDK). Every pay
// fails as unpaid unless a test's own call to setPaid(true) says otherwise.
package cn.egame.terminal.paysdk;

import android.app.Activity;

public class EgamePay {
	public static final int PAY_NOT_PAID = -1;

	private static boolean paid = false;

	/** Only a test's own call sets paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void pay(Activity activity, String alias, EgamePayListener listener) {
		if (paid) {
			listener.paySuccess(alias);
		} else {
			listener.payFailed(alias, PAY_NOT_PAID);
		}
	}
}
