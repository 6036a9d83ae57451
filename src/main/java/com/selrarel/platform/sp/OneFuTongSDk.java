/*
 * Adapts the JPay SDK to ChannelAbstract. The three-argument initSDK registers with JPay and
 * stores cd_ID only when init returns 0. doPay then posts PAY_MSG_TD with a Bundle that
 * PaySDKHandler turns into a JPay.charge call. The two-argument initSDK does nothing, so the
 * three-argument one must run before any payment.
 */
package com.selrarel.platform.sp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selrarel.platform.api.ChannelAbstract;
import com.renlatro.sdk.JPay;

public class OneFuTongSDk extends ChannelAbstract{

    public OneFuTongSDk(Activity pActivity) {
        super(pActivity);
    }

    
    /**
     * Stays null until init succeeds; doPay copies it into the Bundle as cDId, and the handler
     * writes it into the charge's channelid field.
     */
    public static String tdCdIdString = null;
    @Override
    public void initSDK(String appID, String appKey) {
    	
    }
    @Override
    public void initSDK(String appID, String appKey,String cd_ID) {
    	
    	int result = JPay.getInstance().init(_gameActivity, "5005",
                "ZLHY", "10002",cd_ID);
    	if (result == 0) {
            Log.e("sucessssss", cd_ID);
            tdCdIdString = cd_ID;
        }
    }

    @Override
    public void login(boolean guest) {
    }

    @Override
    public void logout() {
    }
 
    
    /**
     * Indexed by payId minus one, so payId "1" picks the first entry and "7" the last; any other
     * value, or a non-numeric id, makes doPay throw before it posts anything.
     */
    public static String[] payName = {"小型金币包", "大型金币包","防护罩包","直升机大礼包","豪华大礼包","超值大礼包","欢乐大礼包"};
    @Override
    public void doPay(float amount, String roleId,
                      String roleName, String grade, String payId,
                      String payInfo, String payPrice) {
    	 Message msg = new Message();
         msg.what = PaySDKHandler.PAY_MSG_TD;
         msg.obj = payId;
         Bundle mBundle=new Bundle();
         mBundle.putString("payId", payId);
         mBundle.putString("payInfo", payInfo);
         mBundle.putString("payPrice", payPrice);
         mBundle.putString("payName", payName[Integer.parseInt(payId)-1]);
         mBundle.putString("cDId", tdCdIdString);
         msg.setData(mBundle);
         _mHandler.sendMessage(msg);
    }

    @Override
    public void quit() {
    }

    @Override
    public String getSessionId() {
        return null;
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
