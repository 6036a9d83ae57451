/*
 * Keeps string facts in one process-wide map that is made eagerly; both methods are synchronized,
 * a second put replaces the value, and a key never set reads as null.
 */
package com.selrarel.tool;

import java.util.HashMap;

/**
 * The key/value store behind CBGamePlatformApi.getDefinedInfo and setDefinedInfo: device, app and
 * meta-data facts gathered at initChannelHandle, plus whatever the game sets.
 */
public class DataZoom {
	private static DataZoom mInstance = new DataZoom();
	private final HashMap<String, String> infos = new HashMap<String, String>();

	private DataZoom() {
	}

	public static DataZoom getInstance() {
		return mInstance;
	}

	public synchronized void addInfo(String key, String value) {
		infos.put(key, value);
	}

	public synchronized String getInfo(String key) {
		return infos.get(key);
	}
}
