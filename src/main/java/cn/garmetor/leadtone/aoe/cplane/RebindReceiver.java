/*
 * Handles any broadcast it is registered for by logging a warning and then starting BindAoeService
 * through an explicit intent built from the receiving context.
 */
package cn.garmetor.leadtone.aoe.cplane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.util.Log;

public class RebindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("AoeDemo3 RebindReceiver", "on Receiver start BindAoeService");
		Intent serviceIntent = new Intent(context, BindAoeService.class);
		context.startService(serviceIntent);
	}

}
