/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package com.galvilix.youtubeapi.utils;

import android.util.Log;

public class YoutubeLog {

    public static void d(String mTag, String mMsg) {
        Log.d(mTag, mMsg);
    }
}
