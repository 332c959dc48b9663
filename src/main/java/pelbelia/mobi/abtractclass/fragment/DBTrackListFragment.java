/*
 * Loads tracks on a DBTask and shows them in a ListView through the activity's shared adapter
 * factory. startLoad runs onLoadTracks in the background and marks each track's favourite flag
 * from the manager. Back on the UI side it either replaces the list or appends to it. notifyData
 * keeps the adapter and the no-result label in step, and isLoading keeps the label untouched while
 * a load runs. Subclasses supply onLoadTracks and may supply getPlaylistObject to offer removal
 * from a playlist in the row menu.
 */
package pelbelia.mobi.abtractclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;

import java.util.ArrayList;

import pelbelia.mobi.MainActivity;
import pelbelia.mobi.R;
import pelbelia.mobi.adapter.FavoriteTrackAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.object.PlaylistObject;
import pelbelia.mobi.task.DBTask;
import pelbelia.mobi.task.IDBTaskListener;
import pelbelia.mobi.view.CircularProgressBar;

// A list of YouTube tracks loaded in the background: the top chart, the search results, a genre or a playlist
public abstract class DBTrackListFragment extends DBFragment implements IVideoMusicConstants {

	protected MainActivity activity;
	protected ListView listView;
	protected TextView noResultView;
	protected ArrayList<YoutubeObject> tracks;
	protected boolean isLoading;
	private CircularProgressBar progressBar;
	private FavoriteTrackAdapter adapter;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_video_offline, container, false);
	}

	@Override
	public void findView() {
		// The fragment must live in MainActivity; its typefaces, data manager and adapter factory
		// are used throughout.
		activity = (MainActivity) getActivity();
		noResultView = (TextView) mRootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(activity.mTypefaceNormal);
		listView = (ListView) mRootView.findViewById(R.id.list_tracks);
		progressBar = (CircularProgressBar) mRootView.findViewById(R.id.progressBar1);
	}

	// Runs in the background
	protected abstract ArrayList<YoutubeObject> onLoadTracks();

	// A search answer holds only the snippet: fills each track's duration and views
	protected static ArrayList<YoutubeObject> setDurations(ArrayList<YoutubeObject> mListTracks) {
		if (mListTracks != null) {
			for (YoutubeObject mTrackObject : mListTracks) {
				// Called once for each track, in order, on the calling thread; the tracks are
				// changed in place and the same list is returned.
				YoutubeApiNetUtils.setDurationVideo(mTrackObject, API_KEY);
			}
		}
		return mListTracks;
	}

	protected PlaylistObject getPlaylistObject() {
		return null;
	}

	protected void startLoad(final boolean isAppend) {
		// Set before the task starts, so notifyData leaves the no-result label alone until the
		// results arrive.
		isLoading = true;
		new DBTask(new IDBTaskListener() {

			private ArrayList<YoutubeObject> loadedTracks;

			@Override
			public void onPreExcute() {
				progressBar.setVisibility(View.VISIBLE);
				// An append keeps the label as it is; a fresh load hides it.
				if (!isAppend) {
					noResultView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDoInBackground() {
				loadedTracks = onLoadTracks();
				if (loadedTracks != null) {
					for (YoutubeObject mTrackObject : loadedTracks) {
						// Done in the background with the manager's favourites, so rows already
						// show the right favourite state when first drawn.
						mTrackObject.setFavorite(activity.mTotalMng.isFavoriteTrack(mTrackObject.getId()));
					}
				}
			}

			@Override
			public void onPostExcute() {
				// Cleared before onTracksLoaded, so its notifyData can update the label.
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				onTracksLoaded(loadedTracks, isAppend);
			}
		}).execute();
	}

	protected void onTracksLoaded(ArrayList<YoutubeObject> mListTracks, boolean isAppend) {
		// Appending needs a list already shown; with none, the page is shown as a fresh list. A
		// null page keeps the current rows. E.g. 25 rows shown and 15 loaded give 40.
		if (isAppend && tracks != null) {
			if (mListTracks != null) {
				tracks.addAll(mListTracks);
			}
			notifyData();
		} else {
			showTracks(mListTracks);
		}
	}

	protected void showTracks(ArrayList<YoutubeObject> mListTracks) {
		tracks = mListTracks;
		// A null result removes the adapter, so notifyData then shows the no-result label.
		adapter = mListTracks != null ? activity.createTrackAdapter(mListTracks, getPlaylistObject()) : null;
		listView.setAdapter(adapter);
		notifyData();
	}

	// A favourite was added or removed: the rows follow
	public void notifyUpdateFavorite(String mTrackId, boolean isFavorite) {
		if (tracks != null) {
			for (YoutubeObject mTrackObject : tracks) {
				// Every track with that id is updated, in case the list holds duplicates.
				if (mTrackObject.getId().equals(mTrackId)) {
					mTrackObject.setFavorite(isFavorite);
				}
			}
			notifyData();
		}
	}

	@Override
	public void notifyData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (noResultView != null && !isLoading) {
			// Once loading has ended, the label shows for a null or empty list.
			noResultView.setVisibility(tracks == null || tracks.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
