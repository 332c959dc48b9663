/*
 * A named playlist that holds its track objects plus a list of their distinct ids, which is all
 * toJson writes. addTrackObject and removeTrackObject update both lists under the object's lock,
 * and isSongAlreadyExisted answers from the id list.
 */
package pelbelia.mobi.object;

import com.galvilix.youtubeapi.object.YoutubeObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlaylistObject {

	private String name;
	private final ArrayList<String> listTrackIds = new ArrayList<>();
	private final ArrayList<YoutubeObject> listTrackObjects = new ArrayList<>();

	public PlaylistObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored list itself, so callers see it and can change it.
	 */
	public ArrayList<String> getListTrackIds() {
		return listTrackIds;
	}

	public ArrayList<YoutubeObject> getListTrackObjects() {
		return listTrackObjects;
	}

	public synchronized void addTrackObject(YoutubeObject mTrackObject) {
		listTrackObjects.add(mTrackObject);
		// The same track object can be added more than once, but its id is stored once.
		if (!listTrackIds.contains(mTrackObject.getId())) {
			listTrackIds.add(mTrackObject.getId());
		}
	}

	public synchronized void removeTrackObject(YoutubeObject mTrackObject) {
		listTrackObjects.remove(mTrackObject);
		listTrackIds.remove(mTrackObject.getId());
	}

	public boolean isSongAlreadyExisted(String mId) {
		return listTrackIds.contains(mId);
	}

	public JSONObject toJson() {
		try {
			// Writes only the name and the ids, not the track objects; returns null if put throws.
			return new JSONObject().put("name", name).put("tracks", new JSONArray(listTrackIds));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
