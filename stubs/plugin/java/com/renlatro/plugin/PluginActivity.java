// Stand-in for the JPlugin.apk payment plug-in that JPay loads: on a charge it asks the host to pay
// by Alipay, then by UnionPay, and reports the result through JPay's notifyApp. Everything it
// calls in the host is reached by reflection, as the host expects.
package com.renlatro.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.Arrays;

public class PluginActivity extends Activity {
	private static final String TAG = "JPlugin";
	private static final int CHARGE_OK = 0xF000;
	private static final int CHARGE_FAILED = 0xF001;

	private Context mContext;
	private Activity mActivity;
	private Activity mViewActivity;
	private DexClassLoader mClassLoader;
	private String orderNo;

	public void setContext(Context context) {
		mContext = context;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setClassLoader(DexClassLoader classLoader) {
		mClassLoader = classLoader;
	}

	public void setViewActivity(Activity activity) {
		mViewActivity = activity;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		String flow = bundle == null ? null : bundle.getString("flow");
		Log.i(TAG, "onCreate flow = " + flow);
		if ("charge".equals(flow)) {
			orderNo = "JP" + System.currentTimeMillis();
			callHost("startAlipay", "out_trade_no=" + orderNo + "&subject=" + bundle.getString("nameProp")
					+ "&total_fee=" + bundle.getString("price"));
		}
	}

	public void setAlipayResult(String result) {
		Log.i(TAG, "setAlipayResult " + result);
		if (result.contains("resultStatus={9000}")) {
			notifyApp(CHARGE_OK, "alipay " + orderNo);
		} else {
			callHost("startUnionpay", orderNo, "00");
		}
	}

	public void setUnionpayResult(String result) {
		Log.i(TAG, "setUnionpayResult " + result);
		if ("success".equalsIgnoreCase(result)) {
			notifyApp(CHARGE_OK, "unionpay " + orderNo);
		} else {
			notifyApp(CHARGE_FAILED, "unionpay " + result);
		}
	}

	public boolean webViewBackKeyHandle(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mViewActivity != null) {
			mViewActivity.finish();
			mViewActivity = null;
			return true;
		}
		return false;
	}

	public void checkNetworkStatus() {
		Log.i(TAG, "checkNetworkStatus");
	}

	public void dismissAllDialog() {
		Log.i(TAG, "dismissAllDialog");
	}

	public void stopThreadRun() {
		Log.i(TAG, "stopThreadRun");
	}

	private void callHost(String name, String... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			mActivity.getClass().getMethod(name, types).invoke(mActivity, (Object[]) args);
		} catch (Exception e) {
			Log.i(TAG, name + " failed: " + e);
		}
	}

	private void notifyApp(int retCode, String retMsg) {
		try {
			Class<?> jpay = Class.forName("com.renlatro.sdk.JPay");
			Object instance = jpay.getMethod("getInstance").invoke(null);
			Method notify = jpay.getDeclaredMethod("notifyApp", int.class, String.class);
			notify.setAccessible(true);
			notify.invoke(instance, retCode, retMsg);
		} catch (Exception e) {
			Log.i(TAG, "notifyApp failed: " + e);
		}
	}
}
