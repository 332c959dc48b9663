/*
 * Carries one YouTube video's metadata together with two app-side flags, favourite and selected,
 * that other classes set. Display strings for the view count and the duration come from
 * YoutubeUtils. clone makes a field-by-field copy, and toJsonObject writes the object back out in
 * the API's response shape.
 */
package com.galvilix.youtubeapi.object;

import com.galvilix.youtubeapi.utils.YoutubeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeObject implements Cloneable {

    private String id;
    private String title;
    private String description;
    private String artworkUrl;
    private String author;
    private long duration;
    private long viewCount;
    private String token;
    /**
     * toJsonObject doesn't write this flag; DBTrackListFragment sets it again from the favourites
     * store after each load.
     */
    private boolean favorite;
    /**
     * VideoDataMng sets this when the track becomes the playing one; toJsonObject doesn't write it
     * either.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getViewCountStr() {
        return YoutubeUtils.getViewCount(viewCount);
    }

    public String getDurationStr() {
        return YoutubeUtils.getStringDuration(duration);
    }

    @Override
    public YoutubeObject clone() {
        // Every field is a primitive or an immutable String, so the copy shares no changeable
        // state with the original.
        try {
            return (YoutubeObject) super.clone();
        } catch (CloneNotSupportedException e) {
            // This can't happen while the class implements Cloneable; it is rethrown unchecked so
            // that clone needs no throws clause.
            throw new AssertionError(e);
        }
    }

    // Written in the API's own shape, so that YoutubeJsonParsingUtils.parsingListTrackObjects reads it back
    public JSONObject toJsonObject() throws JSONException {
        // The artwork goes under thumbnails.medium.url, which is the only thumbnail size written.
        JSONObject mThumbnails = new JSONObject().put("medium", new JSONObject().put("url", artworkUrl));
        JSONObject mSnippet = new JSONObject().put("title", title).put("description", description)
                .put("channelTitle", author).put("thumbnails", mThumbnails);
        // The view count is written as a string, as the API's statistics.viewCount is, and the
        // duration sits at the top level outside snippet; token, favourite and selected are left
        // out.
        return new JSONObject().put("id", id).put("snippet", mSnippet).put("duration", duration)
                .put("statistics", new JSONObject().put("viewCount", String.valueOf(viewCount)));
    }
}
