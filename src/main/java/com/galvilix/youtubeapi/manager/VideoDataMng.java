/*
 * Holds the play queue and the index of the playing track in a lazily created singleton. Callers
 * load a queue with setListPlayingTrackObjects, which first clears the old queue, then pick a
 * track by object or by index, and nextPlay and prevPlay step that index. Each track's selected
 * flag follows the index, so list rows can mark the playing track.
 */
package com.galvilix.youtubeapi.manager;

import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

public class VideoDataMng {

    private static VideoDataMng instance;

    private ArrayList<YoutubeObject> listPlayingTrackObjects;
    /**
     * -1 means no track is chosen; onResetData sets it back to -1 whenever the queue is replaced.
     */
    private int currentIndex = -1;

    public static synchronized VideoDataMng getInstance() {
        if (instance == null) {
            instance = new VideoDataMng();
        }
        return instance;
    }

    private VideoDataMng() {

    }

    public ArrayList<YoutubeObject> getListPlayingTrackObjects() {
        return listPlayingTrackObjects;
    }

    /**
     * The list is copied, so later changes to the caller's list don't reach the queue; a null list
     * leaves the queue empty, and every index setter then returns false.
     */
    public void setListPlayingTrackObjects(ArrayList<YoutubeObject> mListTrackObjects) {
        onResetData();
        if (mListTrackObjects != null) {
            listPlayingTrackObjects = new ArrayList<>(mListTrackObjects);
        }
    }

    public YoutubeObject getCurrentTrackObject() {
        if (listPlayingTrackObjects != null && currentIndex >= 0 && currentIndex < listPlayingTrackObjects.size()) {
            return listPlayingTrackObjects.get(currentIndex);
        }
        return null;
    }

    public boolean setCurrentTrackObject(YoutubeObject mTrackObject) {
        if (listPlayingTrackObjects == null) {
            return false;
        }
        // indexOf compares with equals; a track that is not in the queue gives -1, which
        // setCurrentIndex rejects, leaving the index unchanged.
        return setCurrentIndex(listPlayingTrackObjects.indexOf(mTrackObject));
    }

    public boolean setCurrentIndex(int mIndex) {
        if (listPlayingTrackObjects == null || mIndex < 0 || mIndex >= listPlayingTrackObjects.size()) {
            return false;
        }
        // Every flag is cleared, not only the old current one, so exactly one track stays
        // selected.
        for (YoutubeObject mTrackObject : listPlayingTrackObjects) {
            mTrackObject.setSelected(false);
        }
        currentIndex = mIndex;
        listPlayingTrackObjects.get(mIndex).setSelected(true);
        return true;
    }

    public YoutubeObject nextPlay() {
        // At the last track the next index passes the end and is rejected, so this returns null
        // and the index stays put; e.g. size 3 and index 2 try 3 and fail.
        return setCurrentIndex(currentIndex + 1) ? getCurrentTrackObject() : null;
    }

    public YoutubeObject prevPlay() {
        return setCurrentIndex(currentIndex - 1) ? getCurrentTrackObject() : null;
    }

    /**
     * The old current track is read before the list is dropped, so its selected flag can still be
     * cleared.
     */
    public void onResetData() {
        YoutubeObject mCurrentTrack = getCurrentTrackObject();
        if (mCurrentTrack != null) {
            mCurrentTrack.setSelected(false);
        }
        listPlayingTrackObjects = null;
        currentIndex = -1;
    }
}
