/*
 * Callback contract that receives a numeric result code and a message.
 */
package com.renlatro.sdk;

public interface IServerRsp {
	
	void onResult(int retCode, String retMsg);
	
}
