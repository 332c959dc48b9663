/*
 * Fetches a URL over HttpURLConnection with 15-second connect and read timeouts. download returns
 * the body as a stream and downloadString reads it fully into a UTF-8 string. Any non-200 answer
 * or any exception gives null instead of throwing.
 */
package com.galvilix.youtubeapi.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YoutubeDownloadUtils {

    public static final String TAG = YoutubeDownloadUtils.class.getSimpleName();

    public static InputStream download(String mUrl) {
        try {
            HttpURLConnection mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            mConnection.setConnectTimeout(15000);
            mConnection.setReadTimeout(15000);
            // Only 200 counts as success; any other status, 204 included, is logged and gives
            // null.
            if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return mConnection.getInputStream();
            }
            YoutubeLog.d(TAG, "==========>response=" + mConnection.getResponseCode() + " url=" + mUrl);
            mConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String downloadString(String mUrl) {
        // The stream comes from download, and this method closes it in the finally block whether
        // reading succeeds or fails.
        InputStream mInputStream = download(mUrl);
        if (mInputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
            byte[] mBuffer = new byte[4096];
            int count;
            while ((count = mInputStream.read(mBuffer)) != -1) {
                mOutput.write(mBuffer, 0, count);
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return mOutput.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
