package com.galvilix.youtubeapi.constants;

/**
 * Shared constants for the YouTube helpers; implementing classes read them unqualified.
 */
public interface IDBYoutubeConstants {

    // Prefix of the YouTube Data API proxy; the system property "youtube.proxy" points it elsewhere
    String URL_PROXY = System.getProperty("youtube.proxy", "https://proxy.example/api/yt/n.php?u=");
}
