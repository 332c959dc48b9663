/*
 * Searches YouTube tracks by the text typed in the search field, and pages in more results as the
 * list is scrolled to its end. startSearch stores the trimmed query, clears the page token and
 * starts a fresh load. onLoadTracks, run by the DBTrackListFragment load flow, fetches one page
 * for query and nextPageToken and records the token for the next page. The scroll listener calls
 * startLoad(true) when the last row is visible, no load is running and a token remains.
 */
package pelbelia.mobi.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;

import java.util.ArrayList;

import pelbelia.mobi.DBFragmentActivity;
import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.fragment.DBTrackListFragment;
import pelbelia.mobi.utils.StringUtils;

public class FragmentSearchTrack extends DBTrackListFragment {

	public final static String TAG = FragmentSearchTrack.class.getSimpleName();

	private EditText searchView;
	private String query;
	private String nextPageToken;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void findView() {
		super.findView();
		searchView = (EditText) mRootView.findViewById(R.id.edt_search);
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only the search key, starts a search with the field's
				// text; returning true consumes the event.
				startSearch(v.getText().toString());
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount > 0 keeps an empty list from loading. Example: first 15, visible
				// 5, total 20 gives 20 >= 20, so the next page loads if a token is set.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading
						&& !StringUtils.isEmptyString(nextPageToken)) {
					startLoad(true);
				}
			}
		});
	}

	public void startSearch(String mQuery) {
		// Blank or whitespace-only text is refused with a toast, and the previous query is kept.
		if (StringUtils.isEmptyString(mQuery)) {
			DBFragmentActivity.showToast(activity, R.string.info_empty_query);
			return;
		}
		query = mQuery.trim();
		// Clearing the token makes the new query start from its first page.
		nextPageToken = null;
		startLoad(false);
	}

	@Override
	protected ArrayList<YoutubeObject> onLoadTracks() {
		ArrayList<YoutubeObject> mListTracks = setDurations(YoutubeApiNetUtils.getListTrackObjectsByQuery(query, API_KEY, MAX_SEARCH_RESULTS, nextPageToken));
		// Reset before reading, so a null or empty result leaves no token and stops further scroll
		// loads.
		nextPageToken = null;
		if (mListTracks != null && mListTracks.size() > 0) {
			// The next-page token is taken from the first returned item.
			nextPageToken = mListTracks.get(0).getToken();
		}
		return mListTracks;
	}
}
