/*
 * Transparent, title-less activity that hosts one charge flow for the plugin. charge starts it
 * with a "charge" bundle; onCreate adds screen size, density and orientation to that bundle and
 * hands it with this activity to JPay.chargeInner. startUnionpay and startAlipay launch the
 * third-party payment, and their results return through onActivityResult and mHandler, both
 * forwarded to the plugin through JPay. reloadPluginApk re-runs init and resends the charge from
 * the fields stored in onCreate. onResume skips the network check for the launch that began the
 * charge, and onDestroy dismisses the plugin's dialogs.
 */
package com.renlatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;

public class JPayActivity extends Activity{
	
	private final static String TAG = "JPayActivity";
	
	private int scrnWidth;
	private int scrnHeight;
	private int densityDpi;
	/**
	 * 1 for landscape and 0 otherwise, as the log in onCreate states.
	 */
	private int scrnOrientation;
	
	/**
	 * True when the launch bundle asks to begin a charge; cleared by the first onResume.
	 */
	private boolean startFee;
	private String cId;
	private String vCode;
	private String price;
	private String nameProp;
	private String descripProp;
	private String uniqueid;
	private String cpserverparam;
	
	/**
	 * Created with the no-argument constructor during construction, so it uses the looper of the
	 * thread creating the activity and delivers the Alipay result on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			Log.i(TAG, "result = " + result);
			
			// Both a null result and the literal text "null" reach the plugin as "null".
			if (result == null || "null".equals(result)) {
				JPay.getInstance().callSetAlipayResult("null");
			} else {
				JPay.getInstance().callSetAlipayResult(result);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除APP自带标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		scrnWidth = metric.widthPixels;
		scrnHeight = metric.heightPixels;
		densityDpi = metric.densityDpi;
		
		Log.i(TAG, "width = " + scrnWidth + ", height = " + scrnHeight + ", densityDpi = " + densityDpi);
		
		// Only the exact SCREEN_ORIENTATION_LANDSCAPE value yields 1; sensor landscape or an
		// unspecified orientation yield 0.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			scrnOrientation = 1;
		} else {
			scrnOrientation = 0;
		}
		Log.i(TAG, "scrnOrientation = " + scrnOrientation + " (1为横屏，0为竖屏)");
		
		// 设置窗口为透明
		LinearLayout viewInLayout = new LinearLayout(this);
		viewInLayout.setOrientation(LinearLayout.VERTICAL);
		viewInLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setContentView(viewInLayout);
		
		Intent intent = getIntent();
		// The extras bundle is changed in place and handed on; with no extras, chargeInner
		// receives null and the order fields stay null.
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			this.cId = bundle.getString("cid");
			this.vCode = bundle.getString("vcode");
			this.price = bundle.getString("price");
			this.uniqueid = bundle.getString("uniqueid");
			Log.i(TAG, "cId = " + cId + ", vCode = " + this.vCode
					+ ", price = " + this.price+ ", uniqueid = "+ this.uniqueid);
			
			startFee = bundle.getBoolean("startFee");
			Log.i(TAG, "startFee = " + startFee);
			
			this.cpserverparam = bundle.getString("cpserverparam");
			
			this.nameProp = bundle.getString("nameProp");
			this.descripProp = bundle.getString("descripProp");
			// The display values are written into the same bundle after the order fields are read,
			// so the plugin gets order data and metrics in one object.
			bundle.putInt("scrnWidth", scrnWidth);
			bundle.putInt("scrnHeight", scrnHeight);
			bundle.putInt("densityDpi", densityDpi);
			bundle.putInt("scrnOrientation", scrnOrientation);
		}
		
		JPay.getInstance().chargeInner(this, bundle);
	}
	
	@Override
	protected void onStart() {
		Log.i(TAG, "***onStart***");
		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "***onResume***" + "startFee = " + this.startFee);
		// For a charge launch, the resume right after onCreate only clears the flag; any later
		// resume, such as returning from a payment app, calls the plugin's checkNetworkStatus.
		if (this.startFee) {
			this.startFee = false;
			Log.i(TAG, "this. finish ... ");
		} else {
			JPay.getInstance().callCheckNetworkStatus();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "***onPause***");
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "***onStop***");
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "***onDestroy***");
		
		JPay.getInstance().callDismissAllDialog();
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; a missing data intent reports null, otherwise
		// the "pay_result" extra is forwarded.
		if (data == null) {
			JPay.getInstance().callSetUnionpayResult(null);
		} else {
			String result = data.getExtras().getString("pay_result");
			Log.i(TAG, "result = " +result);
			JPay.getInstance().callSetUnionpayResult(result);
		}
	}
	
	/**
	 * Registers this activity as the run activity, runs init again with the stored cId and vCode
	 * and the static appId and pupChannelId, waits one second, then rebuilds the charge bundle
	 * from fields. Unlike the bundle in onCreate, this one carries no screen metrics, and uniqueid
	 * is passed as stored, possibly null.
	 */
	public void reloadPluginApk() {
		Log.i(TAG, "***reloadPluginApk***");
		
		JPay.getInstance().setRunActivity(this);
		JPay.getInstance().init(this, cId, vCode, JPay.appId, JPay.pupChannelId);
		try {
			// Blocks the calling thread for 1000 ms between init and chargeInner.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Log.i(TAG, e.toString());
		}
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("startFee", true);
		bundle.putString("flow", "charge");
		bundle.putString("jarver", JPay.JAR_VERSION);
		bundle.putString("cid", cId);
		bundle.putString("vcode", vCode);
		bundle.putString("price", price);
		bundle.putString("cpserverparam", cpserverparam);
		
		bundle.putString("uniqueid", uniqueid);
		bundle.putString("nameProp", nameProp);
		bundle.putString("descripProp", descripProp);
		
		JPay.getInstance().chargeInner(this, bundle);
	}
	
	public void startUnionpay(String tn, String serverMode) {
		// UnionPay's result comes back to this activity through onActivityResult.
		UPPayAssistEx.startPay(this, null, null, tn, serverMode);
	}
	
	public void startAlipay(final String orderInfo) {
		Log.i(TAG, "------startAlipay------");
		
		try {
			// alipay.pay returns only when payment ends, so it runs on a new thread and sends its
			// result to mHandler, whose handleMessage does not check msg.what.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(JPayActivity.this, mHandler);
					
					String result = alipay.pay(orderInfo);
					Log.i(TAG, "result = " + result);
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			Log.i(TAG, "excep startAlipay..." + e.toString());
		}
	}
	
}
