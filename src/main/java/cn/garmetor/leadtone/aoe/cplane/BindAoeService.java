/*
 * Logs one warning under its tag for each start, asks to be restarted after being killed
 * (START_STICKY), and cannot be bound because onBind returns null.
 */
package cn.garmetor.leadtone.aoe.cplane;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.aoe.util.Log;

/**
 * The service that RebindReceiver starts.
 */
public class BindAoeService extends Service {
	private static final String TAG = "AoeDemo3 BindAoeService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(TAG, "BindAoeService started");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
