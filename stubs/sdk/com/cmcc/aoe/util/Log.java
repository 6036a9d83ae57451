// Stand-in for the AOE push library's logger (no registry serves it): forwards to android.util.Log.
package com.cmcc.aoe.util;

public class Log {
	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}
}
