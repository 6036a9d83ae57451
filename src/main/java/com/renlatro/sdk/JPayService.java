/*
 * Logs each start command under JPayService, is not restarted after being killed
 * (START_NOT_STICKY), and cannot be bound because onBind returns null.
 */
package com.renlatro.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by JPay.init so that the process keeps a running service while the plugin pays.
 */
public class JPayService extends Service {
	private static final String TAG = "JPayService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "JPayService started");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
