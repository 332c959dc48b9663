package com.galvilix.youtubeapi.utils;

import android.util.Log;

public class YoutubeLog {

    public static boolean SHOW_LOG = true;

    public static void d(String mTag, String mMsg) {
        if (SHOW_LOG) {
            Log.d(mTag, mMsg);
        }
    }
}
