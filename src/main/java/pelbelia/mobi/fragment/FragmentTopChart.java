/*
 * Shows the top-chart tracks for the manager's country code. It reuses the list cached in the
 * manager when one exists and loads it otherwise. A successful load is stored back in the manager,
 * and a failed one is remembered so that startRefreshWhenLostNetWork can retry.
 */
package pelbelia.mobi.fragment;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;

import java.util.ArrayList;

import pelbelia.mobi.abtractclass.fragment.DBTrackListFragment;

public class FragmentTopChart extends DBTrackListFragment {

	public final static String TAG = FragmentTopChart.class.getSimpleName();

	/**
	 * Set by each load; true only when the last load returned null.
	 */
	private boolean isLoadFailed;

	@Override
	public void findView() {
		super.findView();
		ArrayList<YoutubeObject> listTopCharts = activity.mTotalMng.getListTopCharts();
		// A cached list is shown with no network call.
		if (listTopCharts != null) {
			showTracks(listTopCharts);
		} else {
			startLoad(false);
		}
	}

	@Override
	protected ArrayList<YoutubeObject> onLoadTracks() {
		ArrayList<YoutubeObject> listTopCharts = YoutubeApiNetUtils.getExploreDatas(API_KEY, activity.mTotalMng.getCountryCode(), MAX_RESULTS);
		isLoadFailed = listTopCharts == null;
		if (!isLoadFailed) {
			activity.mTotalMng.setListTopCharts(listTopCharts);
		}
		return listTopCharts;
	}

	// The network is back: loads again when the last load failed
	public void startRefreshWhenLostNetWork() {
		// Skips the retry when a load is already running or findView has not yet set activity.
		if (isLoadFailed && !isLoading && activity != null) {
			startLoad(false);
		}
	}
}
