/*
 * One callback object serves all four billing SDKs by implementing each SDK's listener interface.
 * Every success path records the purchase with UMGameAgent.pay from a fixed table of items. It
 * then calls CBGameJniCallback.nativePayCallback with a channel tag and the paycode or order.
 * Every failure path sends SDK_PAY_FAILD with the fixed text "ERROE". Three channels pick the item
 * by paycode, and JPay picks it by the order field, a 1-based item number.
 */
package com.selrarel.platform.sp;

import android.app.Activity;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.selrarel.platform.api.CBGameJniCallback;
import com.chinaMobile.MobileAgent;
import com.renlatro.sdk.JPay;
import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

public class PaySDKListener implements OnPurchaseListener, EgamePayListener, Utils.UnipayPayResultListener , JPay.IChargeResult{

	/**
	 * Context passed to MobileAgent.onEvent in onBillingFinish.
	 */
	public Activity m_Context;
	/**
	 * Channel tags sent as the first nativePayCallback argument; every failure uses SDK_PAY_FAILD,
	 * which is 0, whatever the channel.
	 */
	private static final int SDK_PAY_FAILD = 0;
	private static final int SDK_PAY_CMCC = 0x01;
	private static final int SDK_PAY_CTCC = 0x02;
	private static final int SDK_PAY_CUCC = 0x03;
	private static final int SDK_PAY_TD = 5;
	/**
	 * Item number set by PaySDKHandler's TD branch; onChargeResult uses it to pick the analytics
	 * entry and passes it to native code. It stays empty with the one-argument constructor, so
	 * onChargeResult then matches no item.
	 */
	public String order = "";
	public PaySDKListener(Activity context) {
		super();
		this.m_Context = context;
	}
	public PaySDKListener(Activity context, String aOrder) {
		super();
		this.order = aOrder;
	}
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onInitFinish(int code) {
	}
	

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		// Only codes 102 and 104 count as success, and any other code reports failure. A success
		// with a null map, or with a blank Paycode, sends nothing to native code.
		if(code == 102 || code==104){
			if(arg1!=null){
				String orderID = (String)arg1.get("OrderId");//获取订单号，不需要可忽略
				  
				if(orderID != null && orderID.trim().length() != 0){
				}
				String paycode = (String)arg1.get("Paycode"); //获取paycode，不为空才进行下一步操作
				if(paycode != null && paycode.trim().length() != 0){
					// Each known paycode maps to a fixed UMGameAgent.pay entry and a MobileAgent
					// event; any other paycode falls to the last branch and is recorded as
					// rand_bag.
					if( paycode.equalsIgnoreCase("30000824533001")){
						Log.e("yesssssss",paycode);
						UMGameAgent.pay(4.0, "500_coin", 1, 520.0, 7);
						MobileAgent.onEvent(m_Context, "500_coin");

					}else if( paycode.equalsIgnoreCase("30000824533002")){
						Log.e("yesssssss",paycode);

						UMGameAgent.pay(8.0, "1200_coin", 1, 1280.0, 7);
						MobileAgent.onEvent(m_Context, "1200_coin");
					}else if( paycode.equalsIgnoreCase("30000824533003")){
						Log.e("yesssssss",paycode);

						UMGameAgent.pay(2.0, "5_shied", 1, 5.0, 7);
						MobileAgent.onEvent(m_Context, "5_shied");
					}else if( paycode.equalsIgnoreCase("30000824533004")){
						Log.e("yesssssss",paycode);

						UMGameAgent.pay(6.0, "plane", 1, 1.0, 7);
						MobileAgent.onEvent(m_Context, "plane");
					}else if( paycode.equalsIgnoreCase("30000824533005")){
						Log.e("yesssssss",paycode);

						UMGameAgent.pay(12.0, "haohua_bag", 1, 2200.0, 7);
						MobileAgent.onEvent(m_Context, "haohua_bag");
					}else if( paycode.equalsIgnoreCase("30000824533006")){
						Log.e("yesssssss",paycode);

						UMGameAgent.pay(6.0, "chaozhi_bag", 1, 998.0, 7);
						MobileAgent.onEvent(m_Context, "chaozhi_bag");
					} else {
						Log.e("yesssssss",paycode);

						UMGameAgent.pay(2.0, "rand_bag", 1, 200.0, 7);
						MobileAgent.onEvent(m_Context, "rand_bag");
					}
					// Runs after whichever branch matched, so native code receives the paycode
					// whether it was recognised or not.
					CBGameJniCallback.nativePayCallback(SDK_PAY_CMCC, paycode);
				}
			}
		} else {
			CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
		}
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
	}

	@Override
	public void onUnsubscribeFinish(int code) {
	}

	@Override
	public void paySuccess(String payCode) {
		// A null or blank payCode counts as failure; otherwise the item table runs and native code
		// gets SDK_PAY_CTCC with payCode.
		if(payCode == null || payCode.trim().length() == 0) {
			CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
		} else {
			if (payCode.equalsIgnoreCase("141178")) {
				UMGameAgent.pay(4.0, "500_coin", 1, 520.0, 7);
			} else if (payCode.equalsIgnoreCase("141179")) {
				UMGameAgent.pay(8.0, "1200_coin", 1, 1280.0, 7);
			} else if (payCode.equalsIgnoreCase("141180")) {
				UMGameAgent.pay(2.0, "5_shied", 1, 5.0, 7);
			} else if (payCode.equalsIgnoreCase("141181")) {
				UMGameAgent.pay(6.0, "plane", 1, 1.0, 7);
			} else if (payCode.equalsIgnoreCase("141182")) {
				UMGameAgent.pay(12.0, "haohua_bag", 1, 2200.0, 7);
			} else if (payCode.equalsIgnoreCase("141183")) {
				UMGameAgent.pay(6.0, "chaozhi_bag", 1, 998.0, 7);
			} else {
				UMGameAgent.pay(2.0, "rand_bag", 1, 200.0, 7);
			}
			CBGameJniCallback.nativePayCallback(SDK_PAY_CTCC, payCode);
		}
	}

	@Override
	public void payFailed(String payCode, int arg1) {
		CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
	}

	@Override
	public void payCancel(String payCode) {
		CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
	}

	@Override
	public void PayResult(String paycode, int flag, String desc) {
		Log.d("pay", "pay pay finished code:" + paycode + ",flag:" + flag);
		// Flag 9 means success, but a blank paycode under flag 9 is still reported as failure.
		if(flag==9){// 计费成功
	    	if(paycode != null && paycode.trim().length() != 0){
	    		if( paycode.equalsIgnoreCase("9013880852420140410115851279300001")){
	    			UMGameAgent.pay(4.0, "500_coin", 1, 520.0, 7);
	    		}else if( paycode.equalsIgnoreCase("9013880852420140410115851279300002")){

	    			UMGameAgent.pay(8.0, "1200_coin", 1, 1280.0, 7);
	    		}else if( paycode.equalsIgnoreCase("9013880852420140410115851279300003")){

	    			UMGameAgent.pay(2.0, "5_shied", 1, 5.0, 7);
	    		}else if( paycode.equalsIgnoreCase("9013880852420140410115851279300004")){

					UMGameAgent.pay(6.0, "plane", 1, 1.0, 7);
	    		}else if( paycode.equalsIgnoreCase("9013880852420140410115851279300005")){

					UMGameAgent.pay(12.0, "haohua_bag", 1, 2200.0, 7);
	    		}else if( paycode.equalsIgnoreCase("9013880852420140410115851279300006")){

					UMGameAgent.pay(6.0, "chaozhi_bag", 1, 998.0, 7);
	    		} else {
					UMGameAgent.pay(2.0, "rand_bag", 1, 200.0, 7);
				}
	    		CBGameJniCallback.nativePayCallback(SDK_PAY_CUCC, paycode);
	    	}else{
	    		CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
	    	}
	    }
	    // This second chain runs after the flag 9 block: flags 2 and 3 report failure, flag 15 is
	    // skipped, and any other flag sends nothing to native code.
	    if(flag==15){// 不处理
	    }else if(flag==2){
	    	CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
	    }else if(flag==3){
	    	CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
	    }
	}
	@Override
	public void onChargeResult(int retCode, String retMsg) {
		//只有0xF000表示充值成功，其它值为充值失败。
        switch (retCode) {
            case 0xF000:
            	// order holds payId as text, so "1" to "7" line up with the positions of
            	// OneFuTongSDk.payName. Any other order skips analytics but still reaches native
            	// code as SDK_PAY_TD.
            	if( order.equalsIgnoreCase("1")) {
					UMGameAgent.pay(4.0, "500_coin", 1, 520.0, 7);
				} else if( order.equalsIgnoreCase("2")) {

					UMGameAgent.pay(8.0, "1200_coin", 1, 1280.0, 7);
				} else if( order.equalsIgnoreCase("3")){

					UMGameAgent.pay(2.0, "5_shied", 1, 5.0, 7);
				} else if( order.equalsIgnoreCase("4")){

					UMGameAgent.pay(6.0, "plane", 1, 1.0, 7);
				} else if( order.equalsIgnoreCase("5")){

					UMGameAgent.pay(12.0, "haohua_bag", 1, 2200.0, 7);
				} else if( order.equalsIgnoreCase("6")){

					UMGameAgent.pay(6.0, "chaozhi_bag", 1, 998.0, 7);
				} else if( order.equalsIgnoreCase("7")) {
					UMGameAgent.pay(2.0, "rand_bag", 1, 200.0, 7);
				}
                CBGameJniCallback.nativePayCallback(SDK_PAY_TD, order);
                break;
            default:
                CBGameJniCallback.nativePayCallback(SDK_PAY_FAILD, "ERROE");
                break;
        }
	}
}
