/*
 * Shows the favorites list in a ListView. findView takes the list activity.mTotalMng already
 * holds, or loads it through a DBTask when that list is null. Both paths end in showTracks, which
 * builds the adapter and sends its row events (menu, play, unfavorite) to MainActivity. The tracks
 * field is the list the adapter renders. updateEmptyView runs after display, on resume and on each
 * notifyData, and toggles the no-result text from the size of that list.
 */
package pelbelia.mobi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

import pelbelia.mobi.MainActivity;
import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.fragment.DBFragment;
import pelbelia.mobi.adapter.FavoriteTrackAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.task.DBTask;
import pelbelia.mobi.task.IDBCallback;
import pelbelia.mobi.task.IDBTaskListener;

public class FragmentFavorite extends DBFragment implements IVideoMusicConstants {

	public final static String TAG = FragmentFavorite.class.getSimpleName();

	private ListView listView;
	private FavoriteTrackAdapter adapter;

	private ArrayList<YoutubeObject> tracks;
	private TextView noResultView;
	private MainActivity activity;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_video_offline, container, false);
	}

	@Override
	public void findView() {
		activity = (MainActivity) getActivity();

		noResultView = (TextView) mRootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(activity.mTypefaceNormal);

		listView = (ListView) mRootView.findViewById(R.id.list_tracks);
		final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true);
		listView.setOnScrollListener(listener);

		// Only a null list triggers a load; a cached but empty list is shown as is, which leaves
		// the no-result text visible.
		ArrayList<YoutubeObject> listTracks = activity.mTotalMng.getListTracks(1);
		if (listTracks != null) {
			showTracks(listTracks);
		} else {
			loadTracks();
		}
	}

	private void loadTracks() {
		new DBTask(new IDBTaskListener() {

			// Carries the list read in onDoInBackground over to onPostExcute, which hands it to
			// showTracks even when it is null.
			public ArrayList<YoutubeObject> loadedTracks;

			@Override
			public void onPreExcute() {
				// Hidden while loading so the empty message does not show before results arrive;
				// showTracks makes it visible again if the list is still empty.
				noResultView.setVisibility(View.GONE);
			}

			@Override
			public void onDoInBackground() {

				activity.mTotalMng.readCached(activity, 1);
				loadedTracks = activity.mTotalMng.getListTracks(1);

			}

			@Override
			public void onPostExcute() {
				showTracks(loadedTracks);
			}
		}).execute();
	}

	/**
	 * With a null list no adapter is set, but updateEmptyView still runs and shows the no-result
	 * text.
	 */
	private void showTracks(ArrayList<YoutubeObject> tracks) {

		this.tracks = tracks;
		if (tracks != null) {
			adapter = new FavoriteTrackAdapter(activity, tracks, activity.mTypefaceBold,
					activity.mTypefaceNormal, activity.mTrackOptions);
			listView.setAdapter(adapter);
			adapter.setOnYoutubeFavoriteTrackListener(new FavoriteTrackAdapter.OnYoutubeFavoriteTrackListener() {

				@Override
				public void onShowMenu(View mView, YoutubeObject mTrackObject) {
					activity.showPopupMenu(mView, mTrackObject, true);
				}

				@Override
				public void onListenTrack(final YoutubeObject mTrackObject) {
					activity.startPlayingList(mTrackObject, tracks);
				}

				@Override
				public void onUnFavorite(final YoutubeObject mTrackObject) {
					activity.mTotalMng.removeFavoriteObject(
							activity,
							mTrackObject.getId(),
							new IDBCallback() {
								@Override
								public void onAction() {
									// The adapter refresh is posted to the UI thread, while
									// updateFavorite is called directly on whatever thread runs
									// this callback.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// notifyData re-renders the adapter over the same list
											// object, and updateEmptyView then re-checks its size.
											notifyData();
										}
									});
									activity.updateFavorite(mTrackObject.getId());
								}
							});

				}
			});
		}
		updateEmptyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateEmptyView();
	}

	private void updateEmptyView() {
		// noResultView is null until findView has run, so an earlier onResume call does nothing.
		if (noResultView != null) {
			boolean hasTracks = tracks != null && tracks.size() > 0;
			noResultView.setVisibility(hasTracks ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void notifyData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateEmptyView();
	}

}
