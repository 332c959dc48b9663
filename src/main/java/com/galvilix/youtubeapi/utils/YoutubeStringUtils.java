/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.galvilix.youtubeapi.utils;

public class YoutubeStringUtils {

    public static boolean isEmptyString(String mStr) {
        return mStr == null || mStr.trim().length() == 0;
    }
}
