/*
 * Shows the saved playlists in a list and lets the user add, rename, open or delete them. findView
 * builds a PlaylistAdapter over the list the manager returns, wires the add button and the per-row
 * menu, then calls notifyData once. Every add, rename and delete goes through activity.mTotalMng
 * with refreshCallback. Its onAction posts notifyData to the UI thread, which redraws the adapter
 * and toggles the empty text after each change.
 */
package pelbelia.mobi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import pelbelia.mobi.DBFragmentActivity;
import pelbelia.mobi.MainActivity;
import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.fragment.DBFragment;
import pelbelia.mobi.adapter.PlaylistAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.object.PlaylistObject;
import pelbelia.mobi.task.IDBCallback;
import pelbelia.mobi.utils.StringUtils;

public class FragmentPlaylist extends DBFragment implements IVideoMusicConstants {

	public final static String TAG = FragmentPlaylist.class.getSimpleName();

	private MainActivity activity;
	private TextView noResultView;
	private PlaylistAdapter adapter;

	/**
	 * Handed to the manager's add, edit and remove calls. The refresh is posted through
	 * runOnUiThread so that adapter and view changes happen on the UI thread, whichever thread
	 * calls onAction.
	 */
	private final IDBCallback refreshCallback = new IDBCallback() {
		@Override
		public void onAction() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyData();
				}
			});
		}
	};

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playlist, container, false);
	}

	@Override
	public void findView() {
		// activity is set here, before any listener or refreshCallback that reads it can fire. The
		// cast requires the host to be a MainActivity.
		activity = (MainActivity) getActivity();
		noResultView = (TextView) mRootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(activity.mTypefaceNormal);
		mRootView.findViewById(R.id.btn_add_playlist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// null selects the create path in showNameDialog rather than rename.
				showNameDialog(null);
			}
		});

		adapter = new PlaylistAdapter(activity, activity.mTotalMng.getListPlaylistObjects(), activity.mTypefaceBold,
				activity.mTypefaceNormal, activity.mTrackOptions);
		adapter.setOnPlaylistListener(new PlaylistAdapter.OnPlaylistListener() {
			@Override
			public void onViewDetail(PlaylistObject mPlaylistObject) {
				activity.goToPlaylist(mPlaylistObject);
			}

			@Override
			public void onShowDialog(View mView, final PlaylistObject mPlaylistObject) {
				// Item order matters: onClick treats index 0 as rename and any other index as
				// delete.
				String[] mItems = {getString(R.string.title_rename), getString(R.string.title_delete)};
				new AlertDialog.Builder(activity).setTitle(mPlaylistObject.getName())
						.setItems(mItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									showNameDialog(mPlaylistObject);
								} else {
									// Deletes at once, with no confirmation; the row goes away
									// when the manager runs refreshCallback.
									activity.mTotalMng.removePlaylistObject(activity, mPlaylistObject, refreshCallback);
								}
							}
						}).show();
			}
		});
		((ListView) mRootView.findViewById(R.id.list_tracks)).setAdapter(adapter);
		// First fill: if the list starts empty, the no-result text shows right away.
		notifyData();
	}

	// Creates a playlist, or renames mPlaylistObject; an empty or taken name is refused
	private void showNameDialog(final PlaylistObject mPlaylistObject) {
		// A new field for each dialog; for a rename it is prefilled with the current name.
		final EditText mNameView = new EditText(activity);
		if (mPlaylistObject != null) {
			mNameView.setText(mPlaylistObject.getName());
		}
		new AlertDialog.Builder(activity).setTitle(mPlaylistObject == null ? R.string.title_add_playlist : R.string.title_rename)
				.setView(mNameView).setNegativeButton(R.string.title_cancel, null)
				.setPositiveButton(R.string.title_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed before every check, so "  Rock " is both compared and stored as
						// "Rock".
						String mName = mNameView.getText().toString().trim();
						if (StringUtils.isEmptyString(mName)) {
							DBFragmentActivity.showToast(activity, R.string.info_playlist_name_empty);
						} else if (activity.mTotalMng.isPlaylistNameExisted(mName)) {
							DBFragmentActivity.showToast(activity, R.string.info_playlist_name_existed);
						} else if (mPlaylistObject == null) {
							activity.mTotalMng.addPlaylistObject(activity, new PlaylistObject(mName), refreshCallback);
						} else {
							activity.mTotalMng.editPlaylistObject(activity, mPlaylistObject, mName, refreshCallback);
						}
					}
				}).show();
	}

	@Override
	public void notifyData() {
		// adapter is null until findView runs, so earlier calls do nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// The no-result text is visible only when the adapter has zero rows.
			noResultView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
