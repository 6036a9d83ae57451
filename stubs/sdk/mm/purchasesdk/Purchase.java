// Stand-in for the China Mobile billing SDK's Purchase (no registry serves that SDK). It keeps the
// app info and init, and answers every order unpaid unless a test's own call to setPaid(true) says
// otherwise; then it answers code 102 with an order id of its own and the ordered paycode.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int INIT_FAILED = 101;
	public static final int ORDER_OK = 102;
	public static final int ORDER_NOT_PAID = 401;

	private static final Purchase mInstance = new Purchase();
	private static boolean paid = false;

	private String appId;
	private String appKey;
	private boolean initialised = false;

	private Purchase() {
	}

	public static Purchase getInstance() {
		return mInstance;
	}

	/** Only a test's own call sets paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		initialised = appId != null && appKey != null;
		listener.onInitFinish(initialised ? INIT_OK : INIT_FAILED);
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		if (initialised && paid) {
			result.put("OrderId", UUID.randomUUID().toString());
			listener.onBillingFinish(ORDER_OK, result);
		} else {
			listener.onBillingFinish(ORDER_NOT_PAID, result);
		}
	}
}
