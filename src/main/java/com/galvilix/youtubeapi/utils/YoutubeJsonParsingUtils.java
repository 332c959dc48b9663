/*
 * Turns YouTube Data API JSON responses into YoutubeObject values. parsingListTrackObjects streams
 * a list response with JsonReader, hands each element of items to parseTrackObject while the
 * reader sits inside that element, and attaches nextPageToken to the first result.
 * parseContentDetails parses a single-video response as a JSONObject tree and writes duration and
 * view count into an existing object. Both convert ISO 8601 durations with Joda-Time into
 * milliseconds, and both catch exceptions and print the stack trace instead of throwing.
 */
package com.galvilix.youtubeapi.utils;

import android.util.JsonReader;
import android.util.JsonToken;

import com.galvilix.youtubeapi.object.YoutubeObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeJsonParsingUtils {
    public static final String TAG = YoutubeJsonParsingUtils.class.getSimpleName();


    /**
     * Reads only the first element of items, and an absent or empty items leaves the object
     * untouched. A missing field, an unparsable duration or a non-numeric viewCount ends in the
     * catch. Both setters run only after both values are parsed, so a failure at either step
     * leaves both fields unchanged.
     */
    public static void parseContentDetails(String data, YoutubeObject mTrackObject) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.opt("items") != null) {
                JSONArray arrayChildItem = jsonObject.getJSONArray("items");
                if (arrayChildItem.length() > 0) {
                    JSONObject childItem = arrayChildItem.getJSONObject(0);

                    JSONObject contentDetailsObj = childItem.getJSONObject("contentDetails");
                    String contentDetailsStr = contentDetailsObj.getString("duration");
                    PeriodFormatter formatter = ISOPeriodFormat.standard();
                    // For example 'PT4M13S' gives a period of 4 minutes 13 seconds, which
                    // toStandardSeconds turns into 253, stored below as 253000 milliseconds.
                    // toStandardSeconds throws for periods holding months or years, and that case
                    // lands in the catch.
                    Period period = formatter.parsePeriod(contentDetailsStr);
                    Seconds seconds = period.toStandardSeconds();
                    int result = seconds.getSeconds();

                    JSONObject statisticsObject = childItem.getJSONObject("statistics");
                    String viewCountStr = statisticsObject.getString("viewCount");
                    long viewCount = Long.parseLong(viewCountStr);

                    mTrackObject.setViewCount(viewCount);

                    result = result * 1000;
                    mTrackObject.setDuration(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the reader just after the item's opening brace and consumes names up to, but not
     * including, its closing brace, which the caller ends. Unmatched fields are skipped so the
     * reader stays aligned. Returns null if any step throws, and the caller then leaves that item
     * out.
     */
    private static YoutubeObject parseTrackObject(JsonReader reader) {
        YoutubeObject mObj = null;
        try {
            mObj = new YoutubeObject();
            while (reader.hasNext()) {

                if (reader.peek() != JsonToken.NULL) {
                    final String key = reader.nextName();

                    // The id field comes in two shapes, an object whose videoId holds the id, as
                    // in search results, or a plain string, as in video listings; peek picks the
                    // branch without consuming the value.
                    if (key.equalsIgnoreCase("id") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String nameChild = reader.nextName();

                            if (nameChild.equalsIgnoreCase("videoId")) {
                                mObj.setId(reader.nextString());
                            } else
                                reader.skipValue();
                        }
                        reader.endObject();


                    } else if (key.equalsIgnoreCase("id") && reader.peek() == JsonToken.STRING) {
                        mObj.setId(reader.nextString());

                    } else if (key.equalsIgnoreCase("snippet")) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String nameChild = reader.nextName();

                            if (nameChild.equalsIgnoreCase("title")) {
                                mObj.setTitle(reader.nextString());

                            } else if (nameChild.equalsIgnoreCase("description")) {
                                mObj.setDescription(reader.nextString());

                            } else if (nameChild.equalsIgnoreCase("thumbnails")) {
                                // Of all thumbnail sizes only the medium url is kept as artwork,
                                // and the other sizes are skipped whole.
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    final String name = reader.nextName();
                                    if (name.equalsIgnoreCase("medium")) {

                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String name1 = reader.nextName();
                                            if (name1.equalsIgnoreCase("url"))
                                                mObj.setArtworkUrl(reader.nextString());
                                            else
                                                reader.skipValue();
                                        }
                                        reader.endObject();
                                    } else
                                        reader.skipValue();
                                }
                                reader.endObject();
                            } else if (nameChild.equalsIgnoreCase("channelTitle")) {
                                mObj.setAuthor(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();

                    } else if (key.equalsIgnoreCase("contentDetails")) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (name.equalsIgnoreCase("duration")) {
                                String contentDetailsStr = reader.nextString();
                                PeriodFormatter formatter = ISOPeriodFormat.standard();
                                Period period = formatter.parsePeriod(contentDetailsStr);
                                Seconds seconds = period.toStandardSeconds();
                                int result = seconds.getSeconds();
                                result = result * 1000;
                                mObj.setDuration(result);
                            } else
                                reader.skipValue();
                        }

                        reader.endObject();
                    } else if (key.equalsIgnoreCase("statistics")) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            // nextString also accepts a numeric token, so the count parses whether
                            // the JSON holds it quoted or not.
                            if (name.equalsIgnoreCase("viewCount")) {
                                String countViewStr = reader.nextString();
                                long viewCount = Long.parseLong(countViewStr);
                                mObj.setViewCount(viewCount);
                            } else
                                reader.skipValue();
                        }
                        reader.endObject();
                    } else if (key.equalsIgnoreCase("duration"))
                        mObj.setDuration(reader.nextLong());
                    else
                        reader.skipValue();
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mObj = null;
        }
        return mObj;
    }

    /**
     * Returns null for a null stream or for any parse error, discarding items already read, and
     * otherwise a list that is empty when items is absent or empty. After the null check the
     * stream is closed in the finally block on every path.
     */
    public static ArrayList<YoutubeObject> parsingListTrackObjects(InputStream in) {
        if (in == null) {
            new Exception(TAG + " data can not null").printStackTrace();
            return null;
        }
        String nextPageToken = null;
        ArrayList<YoutubeObject> mListData = null;
        try {
            JsonReader jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            mListData = new ArrayList<>();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();
                if (key.equalsIgnoreCase("nextPageToken")) {
                    nextPageToken = jsonReader.nextString();
                } else if (key.equalsIgnoreCase("items")) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        // Each item is opened here and closed after parseTrackObject returns, so
                        // the helper only walks the item's fields.
                        jsonReader.beginObject();
                        YoutubeObject mObj = parseTrackObject(jsonReader);
                        if (mObj != null) {
                            mListData.add(mObj);
                        }
                        jsonReader.endObject();
                    }
                    jsonReader.endArray();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            jsonReader.close();

            YoutubeLog.d(TAG, "==========>nextPageToken=" + nextPageToken);
            // The page token rides on the first object only, so a caller wanting the next page
            // reads it from get(0). With no items the token is dropped.
            if (mListData != null && mListData.size() > 0 && !YoutubeStringUtils.isEmptyString(nextPageToken))
                mListData.get(0).setToken(nextPageToken);
        } catch (Exception e) {
            e.printStackTrace();
            mListData = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mListData;
    }
}
