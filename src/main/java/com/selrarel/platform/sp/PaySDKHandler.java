/*
 * Makes the real purchase calls on the thread whose Looper was current when this Handler was
 * built, choosing the posting channel's SDK by msg.what. Every branch except PAY_MSG_TD reports to
 * the single mListener given at construction. The TD branch builds a new PaySDKListener for each
 * charge so that the callback knows which payId was bought. Codes with no case, such as
 * INIT_FINISH and PAY_MSG_UC, are ignored.
 */
package com.selrarel.platform.sp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;

import com.renlatro.sdk.JPay;
import com.unicom.dcLoader.Utils;

import mm.purchasesdk.Purchase;

public class PaySDKHandler extends Handler {

	public static final int PAY_MSG_CMCC = 101;
    public static final int INIT_FINISH = 100;
	public static final int PAY_MSG_CTCC = 102;
	public static final int PAY_MSG_CUCC = 103;
	public static final int PAY_MSG_UC = 104;
	public static final int PAY_MSG_TD = 105;
	private Activity context;
	private PaySDKListener mListener;
	
	public PaySDKHandler(Activity context, PaySDKListener mListener) {
		super();
		this.context = context;
		this.mListener = mListener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case PAY_MSG_CMCC:{
            Purchase purchase = Purchase.getInstance();
			purchase.order(context, (String) msg.obj,mListener);
			break;
        }
        case PAY_MSG_CTCC: {
            Log.e("test","yes");
            EgamePay.pay(context, (String) msg.obj, mListener);
            Log.e("test","yes2");
            break;
        }
		case PAY_MSG_CUCC:{
			Utils utils = Utils.getInstances();
			utils.setBaseInfo(context, false, true, "");
			Bundle mBundle = msg.getData();
			// Passes payId as the paycode together with the Bundle's payInfo and payPrice; the
			// result arrives at mListener.PayResult.
			utils.pay(context,(String) msg.obj, "", mBundle.getString("payInfo"), mBundle.getString("payPrice"), "", mListener);
			break;	
		}
		case PAY_MSG_TD:{
			Bundle mBundle = msg.getData();
			
			Log.e("10001", mBundle.getString("payPrice"));
			Log.e("10001", mBundle.getString("payId"));
			Log.e("10001", mBundle.getString("payInfo"));
			Log.e("10001", mBundle.getString("payName"));
			
			// payPrice must be a whole-number string and is multiplied by 100 before charging, so
			// "6" becomes "600"; a value such as "6.5" makes parseInt throw.
			int price_int =  Integer.parseInt(mBundle.getString("payPrice"))*100;
			String price = String.valueOf(price_int);
			
			// channelid takes the cDId stored by OneFuTongSDk after a successful init; if that
			// init did not succeed, the value is null and string concatenation inserts the text
			// "null".
			String serverString = "{\"appid\":\"YOUR_APP_ID\",\"channelid\":\""+mBundle.getString("cDId")+"\"}";
			Log.e("string", serverString);
			 JPay.getInstance().charge(
	                    "5005",
	                    "ZLHY",
	                    price,
	                    null,
	                    serverString,
	                    mBundle.getString("payName"),
	                    mBundle.getString("payInfo"),
	                    new PaySDKListener(context,mBundle.getString("payId")));
			break;
		}	
		}
	}
}
