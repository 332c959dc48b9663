/*
 * Shows one genre's or one playlist's tracks, chosen by the argument that newInstance sets. A
 * playlist's tracks come straight from the manager's stored playlist without loading. A genre is
 * fetched by name from the YouTube API, and each track's duration is then filled in.
 */
package pelbelia.mobi.fragment;

import android.os.Bundle;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;

import java.util.ArrayList;

import pelbelia.mobi.abtractclass.fragment.DBTrackListFragment;
import pelbelia.mobi.object.PlaylistObject;

// The tracks of TotalDataManager's genre, or of its playlist
public class FragmentDetailTracks extends DBTrackListFragment {

	public final static String TAG = FragmentDetailTracks.class.getSimpleName();
	private static final String KEY_PLAYLIST = "playlist";

	private PlaylistObject playlistObject;

	public static FragmentDetailTracks newInstance(boolean isPlaylist) {
		FragmentDetailTracks mFragment = new FragmentDetailTracks();
		Bundle mArgs = new Bundle();
		mArgs.putBoolean(KEY_PLAYLIST, isPlaylist);
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	@Override
	public void findView() {
		super.findView();
		// Arguments exist only when the fragment was created through newInstance.
		if (getArguments().getBoolean(KEY_PLAYLIST)) {
			playlistObject = activity.mTotalMng.getPlaylistObject();
			// The playlist must already be set on the manager, as goToPlaylist does before this
			// screen is shown.
			showTracks(playlistObject.getListTrackObjects());
		} else {
			startLoad(false);
		}
	}

	@Override
	protected PlaylistObject getPlaylistObject() {
		return playlistObject;
	}

	@Override
	protected ArrayList<YoutubeObject> onLoadTracks() {
		// The genre's name, not its id, is the query, for at most MAX_RESULTS tracks; this runs on
		// the background thread that startLoad uses.
		return setDurations(YoutubeApiNetUtils.getListTrackObjectsByGenre(activity.mTotalMng.getCategoryObject().getName(), API_KEY, MAX_RESULTS));
	}
}
