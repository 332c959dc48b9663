/*
 * Formats view counts and millisecond durations as short display strings.
 */
package com.galvilix.youtubeapi.utils;

public class YoutubeUtils {
    public static final String TAG = YoutubeUtils.class.getSimpleName();

    /**
     * Truncates toward zero in the largest matching unit: 1500 gives '1K', 2500000 gives '2M',
     * 3200000000 gives '3B'. Anything below 1000 is printed as it is.
     */
    public static String getViewCount(long viewCount) {
        if (viewCount < 1000000 && viewCount >= 1000)
            return String.valueOf((int) (viewCount / 1000)) + "K";
        else if (viewCount < 1000000000 && viewCount >= 1000000)
            return String.valueOf((int) (viewCount / 1000000)) + "M";
        else if (viewCount >= 1000000000)
            return String.valueOf((int) (viewCount / 1000000000)) + "B";
        else
            return String.valueOf(viewCount);
    }

    /**
     * Takes milliseconds and pads both parts to two digits, e.g. 253000 gives '04:13'. Minutes are
     * not wrapped into hours, so 3725000 gives '62:05'.
     */
    public static String getStringDuration(long duration) {
        String min;
        String sec;
        long value = (duration / 1000);
        min = String.valueOf((int) (value / 60));
        sec = String.valueOf((int) (value % 60));
        min = min.length() < 2 ? "0" + min : min;
        sec = sec.length() < 2 ? "0" + sec : sec;
        String time = min + ":" + sec;
        return time;
    }
}
