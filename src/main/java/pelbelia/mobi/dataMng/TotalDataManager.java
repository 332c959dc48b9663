/*
 * Keeps the app's shared lists (categories, playlists, favorite tracks, cached tracks, top charts)
 * in a lazily created singleton and saves playlists and track lists as JSON files in a disk cache
 * directory. Categories come from an asset; playlists and track lists come from playlists.dat,
 * favorite.dat and tracks.dat. Changing calls are queued through DBListExcuteAction or run on
 * DBExecutorSupplier's lightweight executor; each writes the changed list back to disk and then
 * runs the caller's callback inside that queued work. Playlists store only track IDs, so
 * readCached for type 5 must run before readPlaylistCached, or restorePlaylistTracks finds no
 * cached tracks and playlists come back empty. A track stays in the cached list while any playlist
 * still holds its ID.
 */
package pelbelia.mobi.dataMng;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galvilix.youtubeapi.executor.DBExecutorSupplier;
import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeJsonParsingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelbelia.mobi.DBFragmentActivity;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.object.CategoryObject;
import pelbelia.mobi.object.DBImageLoader;
import pelbelia.mobi.object.PlaylistObject;
import pelbelia.mobi.object.TemaObject;
import pelbelia.mobi.setting.ISettingConstants;
import pelbelia.mobi.task.IDBCallback;
import pelbelia.mobi.utils.ApplicationUtils;
import pelbelia.mobi.utils.DBListExcuteAction;
import pelbelia.mobi.utils.DBLog;
import pelbelia.mobi.utils.IOUtils;
import pelbelia.mobi.utils.StringUtils;

public class TotalDataManager implements IVideoMusicConstants, ISettingConstants {

	public static final String TAG = TotalDataManager.class.getSimpleName();

	private ArrayList<CategoryObject> listCategoryObjects;
	private ArrayList<PlaylistObject> listPlaylistObjects;
	/**
	 * Type 1 list; readCached marks every entry as favorite.
	 */
	private ArrayList<YoutubeObject> listFavoriteTracks;
	/**
	 * Type 5 list; addSongObjectToCached caps it at 50 entries, but addTrackToPlaylist appends
	 * without any cap.
	 */
	private ArrayList<YoutubeObject> listCachedTracks;
	private ArrayList<YoutubeObject> listTopCharts;

	/**
	 * Index i holds the name of listPlaylistObjects.get(i); it is null when there are no
	 * playlists.
	 */
	private String[] listPlaylistNames;

	private PlaylistObject playlistObject;
	private CategoryObject categoryObject;
	private TemaObject temasObject;
	private ImageLoaderConfiguration imageLoaderConfiguration;
	private String countryCode;

	private static TotalDataManager instance = null;

	/**
	 * Not synchronized; after onDestroy resets instance, the next call builds a fresh manager with
	 * empty state.
	 */
	public static TotalDataManager getInstance() {
		if (instance == null) {
			instance = new TotalDataManager();
		}
		return instance;
	}

	private TotalDataManager() {

	}

	/**
	 * Builds the configuration once per manager and hands it to the global ImageLoader: 200x200
	 * memory and disk bounds, 8 threads, FIFO order, and a 50 * 1024 * 1024 = 52,428,800 byte disk
	 * cache.
	 */
	public void initImageLoader(final Context mContext) {
		if (imageLoaderConfiguration == null) {
			imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).memoryCacheExtraOptions(200, 200) // max width, max height
					.diskCacheExtraOptions(200, 200, null).threadPriority(Thread.MIN_PRIORITY).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().threadPoolSize(8).imageDownloader(new DBImageLoader(mContext)).diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs().build();
			ImageLoader.getInstance().init(imageLoaderConfiguration);
		}
	}

	/**
	 * Empties the lists it names, drops the names cache and image-loader configuration, then
	 * clears the singleton so getInstance starts over.
	 */
	public void onDestroy() {
		if (listCategoryObjects != null) {
			listCategoryObjects.clear();
			listCategoryObjects = null;

		}
		if (listPlaylistObjects != null) {
			listPlaylistObjects.clear();
			listPlaylistObjects = null;
		}

		if (listFavoriteTracks != null) {
			listFavoriteTracks.clear();
			listFavoriteTracks = null;
		}
		if (listTopCharts != null) {
			listTopCharts.clear();
			listTopCharts = null;
		}
		listPlaylistNames = null;
		imageLoaderConfiguration = null;

		instance = null;
	}

	public ArrayList<CategoryObject> getListCategoriesObjects() {
		return listCategoryObjects;
	}

	public ArrayList<PlaylistObject> getListPlaylistObjects() {
		return listPlaylistObjects;
	}

	public void setListPlaylistObjects(ArrayList<PlaylistObject> listPlaylistObjects) {
		this.listPlaylistObjects = listPlaylistObjects;
	}

	/**
	 * Returns without running the callback if playlists were never loaded or the argument is null.
	 * Saving and rebuilding names come before the callback, so the callback sees the new playlist
	 * in getListPlaylistName.
	 */
	public void addPlaylistObject(final Context mContext, final PlaylistObject mPlaylistObject, final IDBCallback mCallback) {
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				if (listPlaylistObjects == null || mPlaylistObject == null)
					return;

				synchronized (listPlaylistObjects) {
					listPlaylistObjects.add(mPlaylistObject);
				}
				savePlaylistObjects(mContext);
				updatePlaylistNames();
				if (mCallback != null)
					mCallback.onAction();
			}
		});
	}

	/**
	 * Compares names exactly and case-sensitively, unlike track IDs, which are matched ignoring
	 * case elsewhere.
	 */
	public boolean isPlaylistNameExisted(String name) {
		if (StringUtils.isEmptyString(name) || listPlaylistObjects == null || listPlaylistObjects.size() <= 0)
			return false;
		for (PlaylistObject object : listPlaylistObjects) {
			if (object.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Renames the given object in place; the change reaches playlists.dat only if that object is
	 * one held in listPlaylistObjects.
	 */
	public void editPlaylistObject(final Context mContext, final PlaylistObject mPlaylistObject, final String newName, final IDBCallback mCallback) {
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				if (listPlaylistObjects == null || mPlaylistObject == null || StringUtils.isEmptyString(newName))
					return;

				mPlaylistObject.setName(newName);
				savePlaylistObjects(mContext);
				updatePlaylistNames();
				if (mCallback != null)
					mCallback.onAction();
			}
		});

	}

	/**
	 * For example, if playlist A holds tracks x and y and playlist B holds y, removing A drops x
	 * from the cached tracks and keeps y.
	 */
	public void removePlaylistObject(final Context mContext, final PlaylistObject mPlaylistObject, final IDBCallback mCallback) {
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				if (listPlaylistObjects == null || listPlaylistObjects.size() <= 0)
					return;
				boolean isTracksCachedChanged = false;
				// The playlist is removed before the loop so that its own tracks do not count as
				// being in another list.
				listPlaylistObjects.remove(mPlaylistObject);
				ArrayList<YoutubeObject> cacheTracks = mPlaylistObject.getListTrackObjects();
				if (cacheTracks != null && cacheTracks.size() > 0) {
					for (YoutubeObject song : cacheTracks) {
						boolean isSongNotInOtherList = true;
						for (PlaylistObject playlistObject : listPlaylistObjects) {
							if (playlistObject.isSongAlreadyExisted(song.getId())) {
								isSongNotInOtherList = false;
								break;
							}
						}
						if (isSongNotInOtherList) {
							listCachedTracks.remove(song);
							isTracksCachedChanged = true;
						}

					}
					// Empties the removed playlist's own track list after the check, since that
					// list was what the loop walked.
					cacheTracks.clear();

				}
				updatePlaylistNames();
				savePlaylistObjects(mContext);
				// tracks.dat is rewritten only when at least one cached track was dropped.
				if (isTracksCachedChanged)
					saveDataInCached(mContext, 5);
				if (mCallback != null)
					mCallback.onAction();

			}
		});

	}

	/**
	 * Skips all writing when ApplicationUtils reports no SD card. An empty or unloaded playlist
	 * list is written as an empty JSON array.
	 */
	public synchronized void savePlaylistObjects(Context mContext) {
		if (!ApplicationUtils.hasSDcard())
			return;

		File directory = getDirectoryCached(mContext);
		JSONArray arrItems = new JSONArray();
		if (listPlaylistObjects != null) {
			for (PlaylistObject item : listPlaylistObjects) {
				arrItems.put(item.toJson());
			}
		}
		IOUtils.writeString(directory.getAbsolutePath(), "playlists.dat", arrItems.toString());

	}

	/**
	 * Only types 1 and 5 map to lists, so any other type returns null; the first entry whose ID
	 * matches ignoring case wins.
	 */
	public YoutubeObject getTrack(int type, String idTrack) {
		ArrayList<YoutubeObject> listTracks = getListTracks(type);
		if (listTracks == null || listTracks.size() <= 0 || StringUtils.isEmptyString(idTrack))
			return null;
		for (YoutubeObject trackObject : listTracks) {
			if (trackObject.getId().equalsIgnoreCase(idTrack)) {
				return trackObject;
			}
		}
		return null;
	}

	/**
	 * Keeps most recent first: a known track is moved to index 0 without changing the size, while
	 * a new one is cloned in at index 0. For example, a 50-entry list grows to 51 and then loses
	 * its last entry, back to 50.
	 */
	public void addSongObjectToCached(final Context mContext, final int type, final YoutubeObject mTrackObject, final IDBCallback mCallback) {
		DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

			@Override
			public void run() {

				ArrayList<YoutubeObject> listTracks = getListTracks(type);
				if (listTracks == null || mTrackObject == null)
					return;
				// Locks the list itself so concurrent executor tasks do not interleave the lookup,
				// reordering and trimming.
				synchronized (listTracks) {

					YoutubeObject cacheObject = getTrack(type, mTrackObject.getId());
					if (cacheObject != null) {
						listTracks.remove(cacheObject);
						listTracks.add(0, cacheObject);
					} else {
						listTracks.add(0, mTrackObject.clone());
						if (listTracks.size() > 50) {
							listTracks.remove(listTracks.size() - 1);
						}
					}

					saveDataInCached(mContext, type);
					if (mCallback != null)
						mCallback.onAction();

				}
			}
		});
	}

	/**
	 * Type 1 is the favorites list; saving and the callback happen only when a track with that ID
	 * was found.
	 */
	public void removeFavoriteObject(final Context mContext, final String idTrack, final IDBCallback mCallback) {
		DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

			@Override
			public void run() {

				if (listFavoriteTracks == null)
					return;
				synchronized (listFavoriteTracks) {

					YoutubeObject cacheObject = getTrack(1, idTrack);
					if (cacheObject != null) {
						listFavoriteTracks.remove(cacheObject);
						saveDataInCached(mContext, 1);
						if (mCallback != null)
							mCallback.onAction();
					}

				}
			}
		});
	}

	/**
	 * Always leaves a non-null playlist list, which is empty when the file yields nothing, and
	 * then rebuilds the names array.
	 */
	public void readPlaylistCached(Context mContext) {
		File dirCached = getDirectoryCached(mContext);
		String strContent = IOUtils.readString(dirCached.getAbsolutePath(), "playlists.dat");
		ArrayList<PlaylistObject> listResult = JsonParsingUtils.parsingPlaylistObject(strContent);
		if (listResult != null && listResult.size() > 0) {
			setListPlaylistObjects(listResult);
		} else {
			listResult = new ArrayList<PlaylistObject>();
			setListPlaylistObjects(listResult);
		}
		if (listResult.size() > 0) {
			for (PlaylistObject object : listResult) {
				restorePlaylistTracks(object);
			}
		}
		updatePlaylistNames();
	}

	/**
	 * Returns null when IOUtils gives no directory or throws; otherwise it creates the "cache"
	 * folder if it is absent.
	 */
	public File getDirectoryCached(final Context mContext) {
		File dirCached = null;
		try {
			dirCached = IOUtils.getDiskCacheDir(mContext, "cache");
			if (dirCached != null) {
				if (!dirCached.exists()) {
					dirCached.mkdirs();
				}
				return dirCached;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Type codes shared with getFileNameSaved and saveListTrack: 1 is favorites, 5 is cached
	 * tracks; any other value gives null.
	 */
	public ArrayList<YoutubeObject> getListTracks(int type) {
		ArrayList<YoutubeObject> listTracks = null;
		if (type == 1) {
			listTracks = listFavoriteTracks;
		} else if (type == 5) {
			listTracks = listCachedTracks;
		}
		return listTracks;
	}

	public String getFileNameSaved(int type) {
		String fileName = null;
		if (type == 1) {
			fileName = "favorite.dat";
		} else if (type == 5) {
			fileName = "tracks.dat";
		}
		return fileName;
	}

	public void saveListTrack(int type, ArrayList<YoutubeObject> listData) {
		if (type == 1) {
			listFavoriteTracks = listData;
		} else if (type == 5) {
			listCachedTracks = listData;
		}
	}

	public boolean isFavoriteTrack(String trackId) {
		if (listFavoriteTracks != null && listFavoriteTracks.size() > 0 && !StringUtils.isEmptyString(trackId)) {
			for (YoutubeObject track : listFavoriteTracks) {
				if (track.getId().equalsIgnoreCase(trackId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing if the list is already filled in memory. A missing file or empty parse installs
	 * an empty list, so later adds do not meet null.
	 */
	public void readCached(Context mContext, int type) {
		ArrayList<YoutubeObject> listResult = getListTracks(type);
		if (listResult != null && listResult.size() > 0)
			return;

		File dirCached = getDirectoryCached(mContext);
		File mFile = new File(dirCached, getFileNameSaved(type));
		if (mFile.exists() && mFile.isFile()) {

			try {
				listResult = YoutubeJsonParsingUtils.parsingListTrackObjects(new FileInputStream(mFile));
				if (listResult != null && listResult.size() > 0) {
					saveListTrack(type, listResult);
					for (YoutubeObject object : listResult) {
						// Non-favorite lists take their flag from listFavoriteTracks, so type 1
						// must be read first or every flag comes out false.
						if (type != 1) {
							boolean isFavorite = isFavoriteTrack(object.getId());
							object.setFavorite(isFavorite);
						} else {
							object.setFavorite(true);
						}
					}
					return;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		saveListTrack(type, new ArrayList<YoutubeObject>());
	}

	/**
	 * Attaches the first cached track whose ID matches each stored ID, ignoring case; the playlist
	 * shares that cached instance rather than a clone. IDs with no cached track are skipped
	 * without notice.
	 */
	private void restorePlaylistTracks(PlaylistObject object) {
		if (listCachedTracks == null || listCachedTracks.size() <= 0)
			return;
		ArrayList<String> listTrackIds = object.getListTrackIds();
		if (listTrackIds != null && listTrackIds.size() > 0) {
			for (String id : listTrackIds) {
				for (YoutubeObject cachedObject : listCachedTracks) {
					if (cachedObject.getId().equalsIgnoreCase(id)) {
						object.addTrackObject(cachedObject);
						break;
					}
				}
			}
		}
	}

	/**
	 * The method lock covers only queuing; the queued action runs later, outside it. A track
	 * already in the playlist triggers mCallBackExisted and changes nothing.
	 */
	public synchronized void addTrackToPlaylist(final Context mContext, final YoutubeObject mParentTrackObject, final PlaylistObject mPlaylistObject, final IDBCallback mCallBackExisted, final IDBCallback mCallback) {

		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				if (mParentTrackObject == null || mPlaylistObject == null)
					return;
				if (!mPlaylistObject.isSongAlreadyExisted(mParentTrackObject.getId())) {
					// The same clone goes into the playlist and, if no cached track has its ID,
					// into the cached list, so restorePlaylistTracks can find it after a restart.
					YoutubeObject objectToPlaylist = mParentTrackObject.clone();
					mPlaylistObject.addTrackObject(objectToPlaylist);
					boolean isTrackNotExisted = true;
					for (YoutubeObject object : listCachedTracks) {
						if (object.getId().equalsIgnoreCase(objectToPlaylist.getId())) {
							isTrackNotExisted = false;
							break;
						}
					}
					if (isTrackNotExisted)
						listCachedTracks.add(objectToPlaylist);
					savePlaylistObjects(mContext);
					saveDataInCached(mContext, 5);
					if (mCallback != null)
						mCallback.onAction();
				} else {
					if (mCallBackExisted != null)
						mCallBackExisted.onAction();
				}

			}
		});
	}

	public synchronized void removeTrackFromPlaylist(final DBFragmentActivity mContext, final YoutubeObject mTrackObject, final PlaylistObject mPlaylistObject, final IDBCallback mCallback) {

		DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

			@Override
			public void run() {

				if (mTrackObject == null || mPlaylistObject == null)
					return;

				// The track leaves this playlist first, so the loop below checks every playlist,
				// including this one, for a remaining copy.
				mPlaylistObject.removeTrackObject(mTrackObject);
				boolean isNotExistInOtherPlaylist = true;
				for (PlaylistObject object : listPlaylistObjects) {
					if (object.isSongAlreadyExisted(mTrackObject.getId())) {
						isNotExistInOtherPlaylist = false;
						break;
					}
				}
				
				DBLog.d(TAG, "============>removeTrackFromPlaylist="+isNotExistInOtherPlaylist);
				if (isNotExistInOtherPlaylist)
					listCachedTracks.remove(mTrackObject);
				savePlaylistObjects(mContext);
				// Both files are rewritten on every call, even when the cached list did not
				// change.
				saveDataInCached(mContext, 5);
				if (mCallback != null)
					mCallback.onAction();

			}
		});
	}

	/**
	 * Loads genres from the asset only when no categories are held; a null parse result becomes an
	 * empty list.
	 */
	public void readCategoryData(final Context mContext) {

		if (listCategoryObjects == null || listCategoryObjects.size() <= 0) {
			String strContent = IOUtils.readStringFromAssets(mContext, "genres_EN/genre.dat");
			listCategoryObjects = JsonParsingUtils.parsingListCategoryObject(strContent);
			if (listCategoryObjects == null)
				listCategoryObjects = new ArrayList<CategoryObject>();
		}

	}

	/**
	 * Writes {"items":[...]} to the file for the type. If one item's toJsonObject throws, the loop
	 * stops and only the items before it are written; an empty list writes an empty items array.
	 */
	public synchronized void saveDataInCached(Context mContext, int type) {
		if (!ApplicationUtils.hasSDcard())
			return;
		File directory = getDirectoryCached(mContext);
		ArrayList<YoutubeObject> listData = getListTracks(type);
		JSONObject obj = new JSONObject();
		try {
			JSONArray arrItems = new JSONArray();
			if (listData != null && listData.size() > 0) {
				try {

					for (YoutubeObject item : listData) {
						arrItems.put(item.toJsonObject());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			obj.put("items", arrItems);
			IOUtils.writeString(directory.getAbsolutePath(), getFileNameSaved(type), obj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public PlaylistObject getPlaylistObject() {
		return playlistObject;
	}

	public void setPlaylistObject(PlaylistObject playlistObject) {
		this.playlistObject = playlistObject;
	}

	public CategoryObject getCategoryObject() {
		return categoryObject;
	}

	public void setCategoryObject(CategoryObject categoryObject) {
		this.categoryObject = categoryObject;
	}

	public TemaObject getTemasObject() {
		return temasObject;
	}

	public void setTemasObject(TemaObject temasObject) {
		this.temasObject = temasObject;
	}

	/**
	 * Can still return null after the rebuild when there are no playlists.
	 */
	public String[] getListPlaylistName() {
		if (listPlaylistNames == null) {
			updatePlaylistNames();
		}
		return listPlaylistNames;
	}

	private void updatePlaylistNames() {
		if (listPlaylistObjects != null && listPlaylistObjects.size() > 0) {
			int size = listPlaylistObjects.size();
			listPlaylistNames = new String[size];
			for (int i = 0; i < size; i++) {
				PlaylistObject object = listPlaylistObjects.get(i);
				listPlaylistNames[i] = object.getName();
			}
		} else {
			listPlaylistNames = null;
		}
	}

	public ArrayList<YoutubeObject> getListTopCharts() {

		return listTopCharts;
	}

	/**
	 * Clears the previous list object before replacing it, so any other holder of that reference
	 * sees it empty; passing the current list back in empties it.
	 */
	public void setListTopCharts(ArrayList<YoutubeObject> listTopCharts) {
		if (this.listTopCharts != null) {
			this.listTopCharts.clear();
			this.listTopCharts = null;
		}
		this.listTopCharts = listTopCharts;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * A null or empty code falls back to "EN".
	 */
	public void setCountryCode(String countryCode) {
		if (!StringUtils.isEmptyString(countryCode))
			this.countryCode = countryCode;
		else
			this.countryCode = "EN";
	}

}
