/*
 * Connects one carrier's billing SDK to ChannelAbstract. initSDK configures and starts the shared
 * Purchase singleton. doPay does not bill itself: it posts PAY_MSG_CMCC to _mHandler, and
 * PaySDKHandler then calls Purchase.order with the same payId. initSDK must run before any doPay,
 * because the order step uses the singleton set up here. Login, logout, float-button and zone
 * calls do nothing for this channel.
 */
package com.selrarel.platform.sp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selrarel.platform.api.ChannelAbstract;

import mm.purchasesdk.Purchase;

public class CMCCSDK extends ChannelAbstract{

    private Purchase purchase;

	public CMCCSDK(Activity pActivity) {
		super(pActivity);
	}

	@Override
	public void initSDK(String appID, String appKey) {
		purchase = Purchase.getInstance();
		purchase.setAppInfo(appID, appKey);
        Log.e("CMCCSDK:", appID);
        Log.e("CMCCSDK:", _gameActivity.hashCode() + "");
        Log.e("CMCCSDK:", _mListener.hashCode() + "");
		purchase.init(_gameActivity, _mListener);
	}

	@Override
	public void login(boolean guest) {
	}

	@Override
	public void logout() {
	}
	@Override
	public void doPay(float amount, String roleId, String roleName, String grade, String payId, String payInfo, String payPrice) {
        Log.e("oooooooooooooooooookkkkk","as1");
		// Only payId goes in msg.obj, and payInfo and payPrice go in the Bundle, but the CMCC
		// branch of the handler reads only msg.obj.
		Message msg = new Message();
		msg.what = PaySDKHandler.PAY_MSG_CMCC;
		msg.obj = payId;
		Bundle mBundle = new Bundle();
		mBundle.putString("payInfo", payInfo);
		mBundle.putString("payPrice", payPrice);
		msg.setData(mBundle);
		_mHandler.sendMessage(msg);
	}

	@Override
	public void quit() {
	}

	
	@Override
	public String getSessionId() {
		return "";
	}

	@Override
	public void destroy() {
	}

	@Override
	public void createFloatButton() {
		
	}
	@Override
	public void showFloatButton(boolean visible) {
	}

	@Override
	public void destroyFloatButton() {
	}

	@Override
	public void notifyZone(String zoneName, String roleId, String roleName) {
		
	}

}
