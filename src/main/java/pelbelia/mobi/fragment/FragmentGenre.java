/*
 * Shows categories in a three-column GridView. It takes them from activity.mTotalMng when that
 * holds a non-empty list, and otherwise reads them through a DBTask while a progress bar is shown.
 * Both paths end in showCategories. It sizes the cells, sets the adapter and sends taps to
 * MainActivity.goToCategory, or shows the no-result text when nothing is available. onDestroy
 * clears the held list and removes anything still pending on the Handler.
 */
package pelbelia.mobi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import pelbelia.mobi.MainActivity;
import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.fragment.DBFragment;
import pelbelia.mobi.adapter.CategoryAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.object.CategoryObject;
import pelbelia.mobi.task.DBTask;
import pelbelia.mobi.task.IDBTaskListener;
import pelbelia.mobi.view.CircularProgressBar;

public class FragmentGenre extends DBFragment implements IVideoMusicConstants {

	public final static String TAG = FragmentGenre.class.getSimpleName();

	private GridView gridView;
	private TextView noResultView;
	private ArrayList<CategoryObject> categories;
	private CategoryAdapter adapter;
	private Handler handler = new Handler();
	private MainActivity activity;
	private CircularProgressBar progressBar;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_grid_categories, container, false);
	}

	@Override
	public void findView() {

		activity = (MainActivity) getActivity();

		noResultView = (TextView) mRootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(activity.mTypefaceNormal);

		gridView = (GridView) mRootView.findViewById(R.id.list_tracks);
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true);
		gridView.setOnScrollListener(listener);
		progressBar = (CircularProgressBar) mRootView.findViewById(R.id.progressBar1);

		ArrayList<CategoryObject> listCategoriesObjects = activity.mTotalMng
				.getListCategoriesObjects();

		// Both a null and an empty list trigger a fresh read.
		if (listCategoriesObjects != null && listCategoriesObjects.size() > 0) {
			showCategories(listCategoriesObjects);
		} else {
			loadCategories();
		}

	}

	private void loadCategories() {
		new DBTask(new IDBTaskListener() {

			public ArrayList<CategoryObject> loadedCategories;

			@Override
			public void onPreExcute() {
				// The empty message is hidden and the spinner shown for the duration of the read.
				noResultView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDoInBackground() {

				activity.mTotalMng.readCategoryData(activity);
				loadedCategories = activity.mTotalMng.getListCategoriesObjects();

			}

			@Override
			public void onPostExcute() {
				// The progress bar is hidden first; showCategories then decides between the grid
				// and the empty message.
				progressBar.setVisibility(View.GONE);
				showCategories(loadedCategories);
			}
		}).execute();

	}

	private void showCategories(ArrayList<CategoryObject> categories) {
		this.categories = categories;
		if (categories != null && categories.size() > 0) {
			noResultView.setVisibility(View.GONE);
			int columnSize = 3;
			// Subtracts one dialog_margin per column from the screen width and splits the rest
			// evenly. For example, a 1080-pixel screen with a 16-pixel margin gives (1080 - 48) /
			// 3 = 344 pixels per image.
			int imageWidth = (activity.getScreenWidth() - activity.getResources()
					.getDimensionPixelOffset(R.dimen.dialog_margin) * columnSize) / columnSize;

			adapter = new CategoryAdapter(activity, categories, activity.mTypefaceNormal,
					activity.mCatTrackOptions, imageWidth);
			gridView.setAdapter(adapter);
			adapter.setOnCategoryListener(new CategoryAdapter.OnCategoryListener() {

				@Override
				public void onClickItem(CategoryObject mCategoryObject) {
					activity.goToCategory(mCategoryObject);
				}
			});
		} else {
			// A null or empty result leaves no adapter set, so notifyData becomes a no-op.
			noResultView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on this Handler, so none run
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		// Empties the list held by showCategories before dropping the reference.
		if (categories != null) {
			categories.clear();
			categories = null;
		}
	}

	@Override
	public void notifyData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
