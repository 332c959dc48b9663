/*
 * Hosts the app's one screen: a home fragment fixed in the container, with at most one other
 * screen added over it on the back stack while the home is hidden. It builds shared resources that
 * fragments read from the activity, relays connectivity changes to the home, and turns player
 * error broadcasts into toasts. A tap on a track fills VideoDataMng with the list and starts
 * FloatVideoService. The track menu adds a track to a playlist, toggles a favourite or removes a
 * track from a playlist, and each of these ends in notifyScreens or updateFavorite to refresh what
 * is on screen.
 */
package pelbelia.mobi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Locale;

import pelbelia.mobi.abtractclass.fragment.DBFragment;
import pelbelia.mobi.adapter.FavoriteTrackAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.dataMng.TotalDataManager;
import pelbelia.mobi.fragment.FragmentDetailTracks;
import pelbelia.mobi.fragment.FragmentFavorite;
import pelbelia.mobi.fragment.FragmentHome;
import pelbelia.mobi.fragment.FragmentTemas;
import pelbelia.mobi.object.CategoryObject;
import pelbelia.mobi.object.PlaylistObject;
import pelbelia.mobi.setting.SettingManager;
import pelbelia.mobi.task.IDBCallback;
import pelbelia.mobi.utils.ApplicationUtils;
import pelbelia.mobi.youtube.playerservice.FloatVideoService;
import pelbelia.mobi.youtube.playerservice.IVideoFloatConstant;

public class MainActivity extends DBFragmentActivity implements IVideoMusicConstants, IVideoFloatConstant {

	public static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * This and the fields below are public so that fragments such as DBTrackListFragment can read
	 * the data manager, typefaces and image options from the activity.
	 */
	public TotalDataManager mTotalMng;
	public Typeface mTypefaceNormal;
	public Typeface mTypefaceBold;
	/**
	 * mTrackOptions caches artwork in memory and on disk and shows a placeholder while loading;
	 * mCatTrackOptions caches in memory only and has no loading placeholder.
	 */
	public DisplayImageOptions mTrackOptions;
	public DisplayImageOptions mCatTrackOptions;

	/**
	 * Static so the count spans activity instances; SettingManager's online flag is set true in
	 * each onCreate and becomes false in onDestroy once the count drops to zero.
	 */
	private static int liveCount;
	private FragmentHome fragmentHome;

	/**
	 * The broadcast's extras are ignored; the home is told the result of a fresh
	 * ApplicationUtils.isOnline check.
	 */
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (fragmentHome != null) {
				fragmentHome.onNetworkState(ApplicationUtils.isOnline(MainActivity.this));
			}
		}
	};

	private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose KEY_ACTION extra is the package-prefixed error action give a
			// toast; other actions on this filter are ignored.
			if ((getPackageName() + ACTION_ERROR).equals(intent.getStringExtra(KEY_ACTION))) {
				showToast(MainActivity.this, R.string.info_play_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SettingManager.setOnline(this, ++liveCount > 0);

		mTotalMng = TotalDataManager.getInstance();
		// The image loader is set up before any adapter loads artwork. The cached lists are read
		// before the home fragment is added below; cache 1 is the favourites list, the same one
		// toggleFavorite writes to.
		mTotalMng.initImageLoader(this);
		mTotalMng.readCached(this, 1);
		mTotalMng.readCached(this, 5);
		mTotalMng.readPlaylistCached(this);
		mTotalMng.setCountryCode(Locale.getDefault().getCountry());

		mTypefaceNormal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		mTypefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		mTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default)
				.showImageOnFail(R.drawable.ic_rect_music_default).cacheInMemory(true).cacheOnDisk(true).build();
		mCatTrackOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_rect_music_default)
				.cacheInMemory(true).build();

		// A chosen theme is stored as a file path in the package-named preferences under
		// KEY_TEMA_BG; if it is unset or the file can't be decoded, bg_5 is used instead.
		String temaPath = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(KEY_TEMA_BG, null);
		Drawable background = temaPath != null ? Drawable.createFromPath(temaPath) : null;
		findViewById(R.id.container).setBackground(background != null ? background : getResources().getDrawable(R.drawable.bg_5));

		fragmentHome = new FragmentHome();
		// The home is added without a back stack entry, so back never removes it; showScreen
		// stacks the other screens over it.
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentHome).commit();
		// When the last stacked screen is popped, the home is visible again and puts back its own
		// title.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					fragmentHome.refreshTitle();
				}
			}
		});

		// Both receivers stay registered from onCreate to onDestroy, so they keep firing while the
		// activity is stopped.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The player action is package-prefixed, which matches the check in playerReceiver.
		registerReceiver(playerReceiver, new IntentFilter(getPackageName() + ACTION_BROADCAST_PLAYER));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only when no screen is stacked; otherwise the title that showScreen set for the stacked
		// screen stays.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			fragmentHome.refreshTitle();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		unregisterReceiver(playerReceiver);
		SettingManager.setOnline(this, --liveCount > 0);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The string resource ids double as the item ids, so onOptionsItemSelected compares
		// against those same ids.
		menu.add(0, R.string.title_favorite, 0, R.string.title_favorite);
		menu.add(0, R.string.title_temas, 0, R.string.title_temas);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.title_favorite) {
			showScreen(new FragmentFavorite(), getString(R.string.title_favorite));
		} else if (item.getItemId() == R.string.title_temas) {
			showScreen(new FragmentTemas(), getString(R.string.title_temas));
		}
		return true;
	}

	// Shows a screen over the home, in place of the one shown; back returns to the home
	private void showScreen(Fragment mFragment, String mTitle) {
		// Any screen already stacked is popped first, so at most one sits over the home and back
		// always leads straight to it; e.g. Favourites then Themes leaves only Themes.
		getSupportFragmentManager().popBackStackImmediate();
		// Hiding the home instead of replacing it keeps the home fragment and its state alive
		// underneath.
		getSupportFragmentManager().beginTransaction().hide(fragmentHome).add(R.id.container, mFragment)
				.addToBackStack(null).commit();
		// The title is set now; when back pops to the home, the listener added in onCreate
		// restores the home's title.
		setActionBarTitle(mTitle);
	}

	public void setActionBarTitle(String mTitle) {
		if (getActionBar() != null) {
			getActionBar().setTitle(mTitle);
		}
	}

	public void goToCategory(CategoryObject mCategoryObject) {
		// The genre is parked in the shared manager, and FragmentDetailTracks reads it back once
		// its view is built, so it must be set before the screen is shown.
		mTotalMng.setCategoryObject(mCategoryObject);
		showScreen(FragmentDetailTracks.newInstance(false), mCategoryObject.getName());
	}

	public void goToPlaylist(PlaylistObject mPlaylistObject) {
		// The same hand-over as for a genre: FragmentDetailTracks reads this playlist from the
		// manager and shows its tracks without loading.
		mTotalMng.setPlaylistObject(mPlaylistObject);
		showScreen(FragmentDetailTracks.newInstance(true), mPlaylistObject.getName());
	}

	// The rows of the track lists: a tap plays the list from that track, the menu opens the track menu
	public FavoriteTrackAdapter createTrackAdapter(final ArrayList<YoutubeObject> mListTracks, final PlaylistObject mPlaylistObject) {
		FavoriteTrackAdapter mAdapter = new FavoriteTrackAdapter(this, mListTracks, mTypefaceBold, mTypefaceNormal, mTrackOptions);
		mAdapter.setOnYoutubeFavoriteTrackListener(new FavoriteTrackAdapter.OnYoutubeFavoriteTrackListener() {
			@Override
			public void onListenTrack(YoutubeObject mTrackObject) {
				// Plays the whole list shown, starting at the tapped track.
				startPlayingList(mTrackObject, mListTracks);
			}

			@Override
			public void onShowMenu(View mView, YoutubeObject mTrackObject) {
				// The favourite item is always offered here; the remove item appears only for a
				// playlist screen, since mPlaylistObject is null on the others.
				showTrackMenu(MainActivity.this, mView, mTrackObject, false, mPlaylistObject);
			}

			@Override
			public void onUnFavorite(YoutubeObject mTrackObject) {
				// toggleFavorite decides between add and remove from the manager's stored state,
				// not from the adapter.
				toggleFavorite(MainActivity.this, mTrackObject);
			}
		});
		return mAdapter;
	}

	public void showPopupMenu(View mView, YoutubeObject mTrackObject, boolean isHideFavorite) {
		// No playlist is passed, so the remove item never appears in this menu.
		showTrackMenu(this, mView, mTrackObject, isHideFavorite, null);
	}

	// The track menu, for the app's lists and the player's queue: add to a playlist, (un)favourite, remove from mPlaylistObject
	public static void showTrackMenu(final Context mContext, View mView, final YoutubeObject mTrackObject, boolean isHideFavorite,
									 final PlaylistObject mPlaylistObject) {
		final TotalDataManager mTotalMng = TotalDataManager.getInstance();
		PopupMenu mPopupMenu = new PopupMenu(mContext, mView);
		mPopupMenu.getMenu().add(0, R.string.title_add_to_playlist, 0, R.string.title_add_to_playlist);
		if (!isHideFavorite) {
			// The item id is always title_add_favorite and only the label changes, so the click
			// handler tests one id for both adding and removing.
			int mFavoriteTitle = mTotalMng.isFavoriteTrack(mTrackObject.getId()) ? R.string.title_remove_favorite : R.string.title_add_favorite;
			mPopupMenu.getMenu().add(0, R.string.title_add_favorite, 0, mFavoriteTitle);
		}
		if (mPlaylistObject != null) {
			mPopupMenu.getMenu().add(0, R.string.title_remove_from_playlist, 0, R.string.title_remove_from_playlist);
		}
		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.string.title_add_to_playlist) {
					showAddToPlaylist(mContext, mTrackObject);
				} else if (item.getItemId() == R.string.title_add_favorite) {
					toggleFavorite(mContext, mTrackObject);
				} else {
					mTotalMng.removeTrackFromPlaylist((DBFragmentActivity) mContext, mTrackObject, mPlaylistObject, new IDBCallback() {
						@Override
						public void onAction() {
							((MainActivity) mContext).notifyScreens();
						}
					});
				}
				return true;
			}
		});
		mPopupMenu.show();
	}

	private static void showAddToPlaylist(final Context mContext, final YoutubeObject mTrackObject) {
		final TotalDataManager mTotalMng = TotalDataManager.getInstance();
		// When no names come back, a toast is shown instead of the dialog.
		String[] mNames = mTotalMng.getListPlaylistName();
		if (mNames == null) {
			showToast(mContext, R.string.info_no_playlist);
			return;
		}
		AlertDialog mDialog = new AlertDialog.Builder(mContext).setTitle(R.string.title_add_to_playlist)
				.setItems(mNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row and is used as an index into
						// getListPlaylistObjects, so the names array and that list must be in the
						// same order. The first callback gives the already-in-playlist toast, the
						// second the success toast.
						mTotalMng.addTrackToPlaylist(mContext, mTrackObject, mTotalMng.getListPlaylistObjects().get(which), new IDBCallback() {
							@Override
							public void onAction() {
								showToast(mContext, R.string.info_song_already_exist);
							}
						}, new IDBCallback() {
							@Override
							public void onAction() {
								showToast(mContext, R.string.info_add_playlist_success);
								// Only a MainActivity has screens to refresh; for any other
								// context the toast is all that happens.
								if (mContext instanceof MainActivity) {
									((MainActivity) mContext).notifyScreens();
								}
							}
						});
					}
				}).create();
		// Without an activity window, as when the player's queue calls this, the dialog needs the
		// system alert window type before it can be shown.
		if (!(mContext instanceof Activity)) {
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		mDialog.show();
	}

	/**
	 * The manager's favourites decide the action, not the object's own flag. The flag is set to
	 * match before storing so that the tapped row updates at once.
	 */
	private static void toggleFavorite(final Context mContext, final YoutubeObject mTrackObject) {
		TotalDataManager mTotalMng = TotalDataManager.getInstance();
		IDBCallback mCallback = new IDBCallback() {
			@Override
			public void onAction() {
				// Screens are refreshed only when the call came from MainActivity.
				if (mContext instanceof MainActivity) {
					((MainActivity) mContext).updateFavorite(mTrackObject.getId());
				}
			}
		};
		if (mTotalMng.isFavoriteTrack(mTrackObject.getId())) {
			mTrackObject.setFavorite(false);
			mTotalMng.removeFavoriteObject(mContext, mTrackObject.getId(), mCallback);
		} else {
			mTrackObject.setFavorite(true);
			// Favourites are cache 1, the same list that onCreate reads.
			mTotalMng.addSongObjectToCached(mContext, 1, mTrackObject, mCallback);
		}
	}

	// Called from any thread after a favourite was added or removed
	public void updateFavorite(final String mTrackId) {
		// The favourite state is read again from the manager when the runnable runs, so the home
		// shows the stored state even when several toggles are queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragmentHome.notifyFavorite(mTrackId, mTotalMng.isFavoriteTrack(mTrackId));
				notifyScreens();
			}
		});
	}

	// Refreshes the Playlist tab and the screen shown over the home
	public void notifyScreens() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The home's Playlist tab is refreshed directly, and the loop below covers the
				// other fragments.
				fragmentHome.notifyPlaylist();
				for (Fragment mFragment : getSupportFragmentManager().getFragments()) {
					// The home is skipped because notifyPlaylist above already covered it, and
					// fragments that aren't DBFragment have no notifyData.
					if (mFragment instanceof DBFragment && mFragment != fragmentHome) {
						((DBFragment) mFragment).notifyData();
					}
				}
			}
		});
	}

	public void startPlayingList(YoutubeObject mTrackObject, ArrayList<YoutubeObject> mListTracks) {
		VideoDataMng mVideoDataMng = VideoDataMng.getInstance();
		// Replacing the list resets the index first, so the current track has to be chosen after
		// it; it is found by equals in the copied list.
		mVideoDataMng.setListPlayingTrackObjects(mListTracks);
		// If the tapped track isn't in the list, no current track is set, but the service is still
		// started.
		mVideoDataMng.setCurrentTrackObject(mTrackObject);
		Intent mIntent = new Intent(this, FloatVideoService.class);
		// The action is package-prefixed, the same scheme the player's broadcasts use.
		mIntent.setAction(getPackageName() + ACTION_PLAY);
		startService(mIntent);
	}
}
