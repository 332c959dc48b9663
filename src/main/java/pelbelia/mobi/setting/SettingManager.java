/*
 * Reads and writes the online flag in a private SharedPreferences file named after the package.
 * getOnline returns false until setOnline has stored a value.
 */
package pelbelia.mobi.setting;

import android.content.Context;

public class SettingManager implements ISettingConstants {

	// True while MainActivity lives
	public static boolean getOnline(Context mContext) {
		return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean(KEY_ONLINE, false);
	}

	public static void setOnline(Context mContext, boolean isOnline) {
		// commit writes synchronously, so it blocks the calling thread until the write ends.
		mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(KEY_ONLINE, isOnline).commit();
	}
}
