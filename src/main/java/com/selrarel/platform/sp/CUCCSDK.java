/*
 * Connects a third carrier's SDK, reached through the Utils singleton, to ChannelAbstract. initSDK
 * passes the app id, the fixed constants below and _mListener to Utils.init. doPay then posts
 * PAY_MSG_CUCC, and PaySDKHandler calls Utils.pay with payId plus the Bundle's payInfo and
 * payPrice. The result comes back through PaySDKListener.PayResult.
 */
package com.selrarel.platform.sp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.selrarel.platform.api.ChannelAbstract;
import com.unicom.dcLoader.Utils;

public class CUCCSDK extends ChannelAbstract{

	private Utils utils;

	/**
	 * These fixed registration values go to Utils.init along with appID, and appKey is not passed
	 * on.
	 */
	private final static String W_CPCODE = "YOUR_CP_CODE";
	private final static String W_AVCID = "YOUR_AVCID";
	private final static String CMP_NAME = "Example Studio";
	private final static String W_GAMEID = "疯狂直升机";
	private final static String CMP_TEL ="000-00000000";
	
	public CUCCSDK(Activity pActivity) {
		super(pActivity);
	}

	@Override
	public void initSDK(String appID, String appKey) {
		
		utils = Utils.getInstances();
		// Any exception from init is printed and swallowed, so a later doPay still posts its
		// message and gives no sign that init failed.
		try {
			utils.init(_gameActivity, appID, W_CPCODE, W_AVCID, CMP_NAME, CMP_TEL, W_GAMEID,"uid", _mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void login(boolean guest) {
	}

	@Override
	public void logout() {
	}

	@Override
	public void doPay(float amount, String roleId, String roleName, String grade, String payId, String payInfo, String payPrice) {
		Message msg = new Message();
		msg.what = PaySDKHandler.PAY_MSG_CUCC;
		msg.obj = payId;
		Bundle mBundle=new Bundle();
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
