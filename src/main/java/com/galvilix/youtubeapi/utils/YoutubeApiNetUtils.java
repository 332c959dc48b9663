/*
 * Builds YouTube Data API v3 request URLs for popular videos, keyword search, related videos and a
 * single video's details, then fetches and parses the responses. Each list method appends its
 * query parameters to a StringBuilder, percent-encodes the whole URL and prefixes URL_PROXY,
 * downloads it through YoutubeDownloadUtils and hands the stream to
 * YoutubeJsonParsingUtils.parsingListTrackObjects. Paging works through a token: the parser stores
 * nextPageToken on the first returned object, and callers pass it back as the token argument to
 * get the next page. setDurationVideo instead downloads a string and fills duration and view count
 * into an object the caller already holds.
 */
package com.galvilix.youtubeapi.utils;

import android.net.Uri;

import com.galvilix.youtubeapi.constants.IDBYoutubeConstants;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class YoutubeApiNetUtils implements IDBYoutubeConstants {

    public static final String TAG = YoutubeApiNetUtils.class.getSimpleName();

    /**
     * Requests the most popular chart in the fixed category 10 with the snippet, statistics and
     * contentDetails parts, so parsed objects carry title, view count and duration together.
     * Returns null when no stream is obtained or parsing fails, and otherwise a list that may be
     * empty.
     */
    public static ArrayList<YoutubeObject> getExploreDatas(String apiKey, String countryCode, int limitSize) {
        ArrayList<YoutubeObject> mListData = null;

        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("https://www.googleapis.com/youtube/v3/");
        mStringBuilder.append("videos?");
        mStringBuilder.append(String.format("key=%1$s", apiKey));
        mStringBuilder.append("&");
        mStringBuilder.append("part=" + "snippet,statistics,contentDetails");
        mStringBuilder.append("&");
        mStringBuilder.append("videoCategoryId=" + "10");
        mStringBuilder.append("&");
        mStringBuilder.append("maxResults=" + String.valueOf(limitSize));
        mStringBuilder.append("&");
        mStringBuilder.append("chart=" + "mostPopular");

        // Region is optional: a null or empty countryCode leaves the chart without a region
        // filter.
        if (!YoutubeStringUtils.isEmptyString(countryCode)) {
            mStringBuilder.append("&");
            mStringBuilder.append("regionCode=");
            mStringBuilder.append(countryCode);
        }
        String url = mStringBuilder.toString();
        try {
            // The entire API URL, including its '?' and '&', is encoded as one value, e.g.
            // 'videos?key=' becomes 'videos%3Fkey%3D', so its separators do not split the string
            // appended to URL_PROXY. UTF-8 is a charset every Java platform must support, so the
            // plain URL kept above is only a fallback.
            url = URL_PROXY + URLEncoder.encode(mStringBuilder.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        YoutubeLog.d(TAG, "==============>getExploreDatas=" + url);

        InputStream inputStream = YoutubeDownloadUtils.download(url);
        if (inputStream != null) {
            mListData = YoutubeJsonParsingUtils.parsingListTrackObjects(inputStream);
            YoutubeLog.d(TAG, "==============>mListData=" + (mListData != null ? mListData.size() : 0));
        }
        return mListData;
    }

    /**
     * Plain search with no page token, so it always returns the first page, and the genre name is
     * used as the search text.
     */
    public static ArrayList<YoutubeObject> getListTrackObjectsByGenre(String query, String apiKey, int limitSize) {
        return getListTrackObjectsByQuery(query, apiKey, limitSize, null);
    }


    /**
     * Searches videos matching query, ordered by view count. Only the snippet part is requested,
     * so the objects have no duration or view count until setDurationVideo is called on them.
     * Passing the token read from the first object of a previous result requests the following
     * page.
     */
    public static ArrayList<YoutubeObject> getListTrackObjectsByQuery(String query, String apiKey, int limitSize, String token) {
        ArrayList<YoutubeObject> mListData = null;

        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("https://www.googleapis.com/youtube/v3/");
        mStringBuilder.append("search?");
        mStringBuilder.append(String.format("key=%1$s", apiKey));
        mStringBuilder.append("&");
        // The query text is encoded on its own because spaces or '&' in it would otherwise break
        // the parameter list; it is then encoded again as part of the whole URL.
        mStringBuilder.append("q=" + Uri.encode(query));
        mStringBuilder.append("&");
        mStringBuilder.append("part=" + "snippet");
        mStringBuilder.append("&");
        mStringBuilder.append("order=" + "viewCount");
        mStringBuilder.append("&");
        mStringBuilder.append("type=" + "video");
        mStringBuilder.append("&");
        mStringBuilder.append("maxResults=" + String.valueOf(limitSize));

        if (!YoutubeStringUtils.isEmptyString(token)) {
            mStringBuilder.append("&");
            mStringBuilder.append("pageToken=");
            mStringBuilder.append(token);
        }
        String url = mStringBuilder.toString();
        try {
            url = URL_PROXY + URLEncoder.encode(mStringBuilder.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        YoutubeLog.d(TAG, "==============>getListTrackObjectsByQuery=" + url);

        InputStream inputStream = YoutubeDownloadUtils.download(url);
        if (inputStream != null) {
            mListData = YoutubeJsonParsingUtils.parsingListTrackObjects(inputStream);
            YoutubeLog.d(TAG, "==============>mListData=" + (mListData != null ? mListData.size() : 0));
        }
        return mListData;
    }

    /**
     * Same search endpoint as a keyword search but keyed by relatedToVideoId, with the same paging
     * through token and the same null result on failure.
     */
    public static ArrayList<YoutubeObject> getListRelatedTrackObjects(String videoId, String apiKey, int limitSize, String token) {
        ArrayList<YoutubeObject> mListData = null;
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("https://www.googleapis.com/youtube/v3/");
        mStringBuilder.append("search?");
        mStringBuilder.append(String.format("key=%1$s", apiKey));
        mStringBuilder.append("&");
        mStringBuilder.append("relatedToVideoId=" + videoId);
        mStringBuilder.append("&");
        mStringBuilder.append("part=" + "snippet");
        mStringBuilder.append("&");
        mStringBuilder.append("type=" + "video");
        mStringBuilder.append("&");
        mStringBuilder.append("order=" + "viewCount");
        mStringBuilder.append("&");
        mStringBuilder.append("maxResults=" + String.valueOf(limitSize));

        if (!YoutubeStringUtils.isEmptyString(token)) {
            mStringBuilder.append("&");
            mStringBuilder.append("pageToken=");
            mStringBuilder.append(token);
        }
        String url = mStringBuilder.toString();
        try {
            url = URL_PROXY + URLEncoder.encode(mStringBuilder.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        YoutubeLog.d(TAG, "==============>getListRelatedTrackObjects=" + url);

        InputStream inputStream = YoutubeDownloadUtils.download(url);
        if (inputStream != null) {
            mListData = YoutubeJsonParsingUtils.parsingListTrackObjects(inputStream);
        }
        return mListData;
    }

    /**
     * Does nothing for a null object or one without an id. Otherwise it fetches contentDetails and
     * statistics for that single id, and parseContentDetails writes duration in milliseconds and
     * view count into the same object, supplying the fields a snippet-only search leaves empty.
     */
    public static void setDurationVideo(YoutubeObject mTrackObject, String apiKey) {
        if (mTrackObject != null && !YoutubeStringUtils.isEmptyString(mTrackObject.getId())) {
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append("https://www.googleapis.com/youtube/v3/");
            mStringBuilder.append("videos?");
            mStringBuilder.append(String.format("key=%1$s", apiKey));
            mStringBuilder.append("&");
            mStringBuilder.append("id=" + mTrackObject.getId());
            mStringBuilder.append("&");
            mStringBuilder.append("part=" + "contentDetails,statistics");
            String url = mStringBuilder.toString();
            try {
                url = URL_PROXY + URLEncoder.encode(mStringBuilder.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The response is read as one string rather than streamed because parseContentDetails
            // builds a JSONObject tree from it.
            String data = YoutubeDownloadUtils.downloadString(url);
            YoutubeJsonParsingUtils.parseContentDetails(data, mTrackObject);
        }
    }
}
