// Stand-in for China Mobile's analytics library (no registry serves it): it records and logs each
// event it is given.
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobileAgent {
	public static final List<String> events = new ArrayList<String>();

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
		Log.i("MobileAgent", "onEvent " + eventId);
	}
}
