/*
 * Downloads a list of TemaObject entries from URL_TEMAS on a background task and shows them in a
 * grid through TemasAdapter. findView binds the grid, empty text and progress bar, then runs a
 * DBTask. The progress bar shows first, the JSON is downloaded and parsed off the UI thread, and
 * afterwards the grid is filled and the empty text is toggled. A new download starts each time
 * findView runs.
 */
package pelbelia.mobi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galvilix.youtubeapi.utils.YoutubeDownloadUtils;

import java.util.ArrayList;

import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.fragment.DBFragment;
import pelbelia.mobi.adapter.TemasAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.dataMng.JsonParsingUtils;
import pelbelia.mobi.object.TemaObject;
import pelbelia.mobi.task.DBTask;
import pelbelia.mobi.task.IDBTaskListener;

// The backend's background themes; TemasAdapter installs one
public class FragmentTemas extends DBFragment implements IVideoMusicConstants {

	public final static String TAG = FragmentTemas.class.getSimpleName();

	private GridView gridView;
	private TextView noResultView;
	private View progressBar;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_grid_categories, container, false);
	}

	@Override
	public void findView() {
		gridView = (GridView) mRootView.findViewById(R.id.list_tracks);
		noResultView = (TextView) mRootView.findViewById(R.id.tv_no_result);
		progressBar = mRootView.findViewById(R.id.progressBar1);
		new DBTask(new IDBTaskListener() {

			// Written in onDoInBackground and read in onPostExcute; AsyncTask runs these in that
			// order, so the post step sees the result.
			private ArrayList<TemaObject> temas;

			@Override
			public void onPreExcute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDoInBackground() {
				// Runs on a pool thread, so this step touches no views.
				temas = JsonParsingUtils.parsingListTemaObject(YoutubeDownloadUtils.downloadString(URL_TEMAS));
			}

			@Override
			public void onPostExcute() {
				progressBar.setVisibility(View.GONE);
				// getActivity() is checked because the fragment may have been detached while the
				// download ran; otherwise the adapter would get a null context.
				if (temas != null && getActivity() != null) {
					gridView.setAdapter(new TemasAdapter(getActivity(), R.layout.item_tema, temas));
				}
				// Shown both when the load gave null and when it gave an empty list.
				noResultView.setVisibility(temas == null || temas.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}).execute();
	}
}
