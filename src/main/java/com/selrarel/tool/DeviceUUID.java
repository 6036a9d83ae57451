/*
 * Gives one id per app install, kept in the device_uuid preferences.
 */
package com.selrarel.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this device: made once, then kept in the app's preferences so that it stays the same
 * across calls and restarts.
 */
public class DeviceUUID {
	private static final String PREFS_NAME = "device_uuid";
	private static final String KEY_UUID = "uuid";
	private final Context mContext;

	public DeviceUUID(Context context) {
		this.mContext = context;
	}

	/**
	 * The first call makes a random UUID, and commit writes it at once; every later call, from any
	 * instance on the same app, reads that stored value back.
	 */
	public synchronized String getDeviceUUID() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
