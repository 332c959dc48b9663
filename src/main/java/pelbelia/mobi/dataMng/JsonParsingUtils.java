/*
 * Turns JSON text into app objects: the stored playlists, the genre list and the themes list. Each
 * parser returns null for empty text or for any parsing error, including a missing key in a single
 * entry, so one bad entry drops the whole list. Valid input gives a list, which may be empty.
 */
package pelbelia.mobi.dataMng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import pelbelia.mobi.object.CategoryObject;
import pelbelia.mobi.object.PlaylistObject;
import pelbelia.mobi.object.TemaObject;
import pelbelia.mobi.utils.StringUtils;

public class JsonParsingUtils {

	// Reads what PlaylistObject.toJson writes: [{"name": ..., "tracks": [ids]}]
	public static ArrayList<PlaylistObject> parsingPlaylistObject(String mData) {
		if (StringUtils.isEmptyString(mData)) {
			return null;
		}
		try {
			JSONArray mJsonArray = new JSONArray(mData);
			ArrayList<PlaylistObject> mListPlaylists = new ArrayList<>();
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject mJsonObject = mJsonArray.getJSONObject(i);
				// getString throws when the name is missing, and the catch turns that into a null
				// result for every playlist.
				PlaylistObject mPlaylistObject = new PlaylistObject(mJsonObject.getString("name"));
				JSONArray mTrackIds = mJsonObject.getJSONArray("tracks");
				for (int j = 0; j < mTrackIds.length(); j++) {
					// A playlist entry stores only ids; getListTrackIds must return a list that
					// accepts additions.
					mPlaylistObject.getListTrackIds().add(mTrackIds.getString(j));
				}
				mListPlaylists.add(mPlaylistObject);
			}
			return mListPlaylists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// genre.dat: [{"id": ..., "name": ...}]
	public static ArrayList<CategoryObject> parsingListCategoryObject(String mData) {
		if (StringUtils.isEmptyString(mData)) {
			return null;
		}
		try {
			JSONArray mJsonArray = new JSONArray(mData);
			ArrayList<CategoryObject> mListCategories = new ArrayList<>();
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject mJsonObject = mJsonArray.getJSONObject(i);
				// Both keys are required; an entry missing either one ends parsing with null.
				mListCategories.add(new CategoryObject(mJsonObject.getString("id"), mJsonObject.getString("name")));
			}
			return mListCategories;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// The themes list: [{"name": ..., "img": ...}]
	public static ArrayList<TemaObject> parsingListTemaObject(String mData) {
		if (StringUtils.isEmptyString(mData)) {
			return null;
		}
		try {
			JSONArray mJsonArray = new JSONArray(mData);
			ArrayList<TemaObject> mListTemas = new ArrayList<>();
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject mJsonObject = mJsonArray.getJSONObject(i);
				// Both keys are required here too; an entry without an img ends parsing with null.
				mListTemas.add(new TemaObject(mJsonObject.getString("name"), mJsonObject.getString("img")));
			}
			return mListTemas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
