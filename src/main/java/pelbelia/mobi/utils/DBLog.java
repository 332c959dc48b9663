/*
 * A thin wrapper that sends debug messages to Android's Log.d.
 */
package pelbelia.mobi.utils;

import android.util.Log;

public class DBLog {

	public static void d(String mTag, String mMsg) {
		Log.d(mTag, mMsg);
	}
}
