/*
 * Base class for each billing channel that CBGamePlatformApi routes calls to. The constructor
 * keeps the game activity and builds one PaySDKListener plus one PaySDKHandler wired to that
 * listener, so each subclass starts with both. Every operation is abstract except the
 * three-argument initSDK, whose default does nothing.
 */
package com.selrarel.platform.api;

import android.app.Activity;

import com.selrarel.platform.sp.PaySDKHandler;
import com.selrarel.platform.sp.PaySDKListener;

/**
 * Game Service Provider App Store Electronic market
 */
public abstract class ChannelAbstract {
	/**
	 * Protected, so CBGamePlatformApi in the same package reads it directly for its dialogs,
	 * toasts and the WebView.
	 */
	protected Activity _gameActivity = null;

	protected PaySDKListener _mListener = null;
	protected PaySDKHandler _mHandler = null;

	
	public ChannelAbstract(Activity gameActivity) {
		this._gameActivity = gameActivity;
		this._mListener = new PaySDKListener(gameActivity);
		this._mHandler = new PaySDKHandler(gameActivity, _mListener);
		
	}

	public abstract void initSDK(String appId, String appKey);
	/**
	 * Empty by default, so calls are ignored unless a subclass overrides this method.
	 */
	public  void initSDK(String appId, String appKey,String cdID){
		
	}

	public abstract void login(boolean isCurrentAccount);

	public abstract String getSessionId();

	public abstract void doPay(float price, String cpPayId, String productName, String productDesc, String roleName, String serverName,String gameOrderId);

	public abstract void destroy();

	public abstract void logout();

	public abstract void notifyZone(String zoneId, String zoneName, String roleName);

	public abstract void createFloatButton();
	
	public abstract void showFloatButton(boolean visible);
	
	public abstract void quit();
	
	public abstract void destroyFloatButton();
	
}
