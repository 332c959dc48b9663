/*
 * Hosts the four main pages (top chart, search, discover and playlist) in a DBViewPager with a
 * custom tab row, and keeps pager, titles and tab highlight in step. findView builds fade
 * animations, binds the tab views and calls setupPages. Until the dicasHome flag is saved, it also
 * chains two tooltips. setupPages fills the page and title lists, whose order must match the RES_
 * arrays and the onClick cases. Tab taps and page swipes both end in selectTab, and swipes also
 * update the action bar title. The remaining methods pass notifications, favorite changes and ad
 * visibility on to the child fragments.
 */
package pelbelia.mobi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;

import pelbelia.mobi.MainActivity;
import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.fragment.DBFragment;
import pelbelia.mobi.abtractclass.fragment.DBFragmentAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.utils.ApplicationUtils;
import pelbelia.mobi.view.DBViewPager;
import pelbelia.mobi.view.MaterialDesignIconView;

public class FragmentHome extends DBFragment implements View.OnClickListener, IVideoMusicConstants {

	public final static String TAG = FragmentHome.class.getSimpleName();
	/**
	 * Parallel arrays indexed by tab position 0 to 3. The same index selects the page in
	 * setupPages, the title in tabTitles and the case in onClick, so reordering one means
	 * reordering all.
	 */
	public final static int[] RES_LAYOUTS = {R.id.layout_top_chart, R.id.layout_search,
			R.id.layout_genre, R.id.layout_playlist};
	public final static int[] RES_IMG = {R.id.img_top_chart, R.id.img_search, R.id.img_genre,
			R.id.img_playlist};
	public final static int[] RES_TV = {R.id.tv_top_chart, R.id.tv_search, R.id.tv_genre,
			R.id.tv_playlist};

	private MainActivity activity;
	private DBViewPager viewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> tabTitles = new ArrayList<String>();

	private ArrayList<MaterialDesignIconView> tabIcons = new ArrayList<MaterialDesignIconView>();
	private ArrayList<TextView> tabLabels = new ArrayList<TextView>();

	private FragmentTopChart topChartFragment;
	private FragmentGenre genreFragment;
	private FragmentPlaylist playlistFragment;
	private FragmentSearchTrack searchFragment;
	private DBFragmentAdapter pagerAdapter;
	private SharedPreferences preferences;

	private Animation fadeInAnimation;

	private Animation fadeOutAnimation;

	private LinearLayout genreTabLayout;
	private LinearLayout playlistTabLayout;
	private LinearLayout homeLayout;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_home, container, false);
		homeLayout = (LinearLayout)view.findViewById(R.id.layout_home_prin);
		homeLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.alpha_album_black));
		Log.d("DEBUG_HOME","mainPrinHome " + homeLayout.getVisibility());
		return view;

	}

	@Override
	public void findView() {
		activity = (MainActivity) getActivity();


		// Both animations last 600 ms and keep their end state through setFillAfter.
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(600);
		fadeInAnimation.setFillAfter(true);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(600);
		fadeOutAnimation.setFillAfter(true);


		preferences = activity.getSharedPreferences(activity.getPackageName(),
				Context.MODE_PRIVATE);
		viewPager = (DBViewPager) mRootView.findViewById(R.id.view_pager);
		viewPager.setPagingEnabled(true);
		// Indexes 2 and 3 are the discover and playlist tabs, used below as tooltip anchors.
		genreTabLayout = (LinearLayout) mRootView.findViewById(RES_LAYOUTS[2]);
		playlistTabLayout = (LinearLayout) mRootView.findViewById(RES_LAYOUTS[3]);
		// Each pass binds one tab. tabIcons and tabLabels grow together, so selectTab can read
		// both at the same index.
		for (int i = 0; i < RES_LAYOUTS.length; i++) {
			mRootView.findViewById(RES_LAYOUTS[i]).setOnClickListener(this);
			MaterialDesignIconView iconView = (MaterialDesignIconView) mRootView
					.findViewById(RES_IMG[i]);
			TextView tv = (TextView) mRootView.findViewById(RES_TV[i]);

			tabIcons.add(iconView);
			tabLabels.add(tv);
		}

		setupPages();

		// The flag is set only when the second tooltip is dismissed, so leaving after the first
		// tooltip shows both again next time.
		if (!preferences.getBoolean("dicasHome", false)) {
			new SimpleTooltip.Builder(activity).anchorView(genreTabLayout)
					.text(getString(R.string.tip_explore))
					.onDismissListener(new SimpleTooltip.OnDismissListener() {
						@Override
						public void onDismiss(SimpleTooltip tooltip) {
							new SimpleTooltip.Builder(activity)
									.anchorView(playlistTabLayout)
									.text(getString(R.string.tip_playlist))
									.onDismissListener(new SimpleTooltip.OnDismissListener() {

										@Override
										public void onDismiss(SimpleTooltip tooltip) {
											// commit writes the flag synchronously on the
											// dismissing thread.
											preferences.edit().putBoolean("dicasHome", true).commit();

										}
									}).gravity(Gravity.TOP).dismissOnInsideTouch(true).modal(true)
									.animationDuration(3000).animated(true).transparentOverlay(false)
									.build()
									.show();
						}
					}).gravity(Gravity.TOP).dismissOnInsideTouch(true).modal(true).animationDuration(3000).animated(true)
					.transparentOverlay(false).build().show();
		}



	}

	private void setupPages() {

		tabTitles.add(getString(R.string.title_top_chart));
		tabTitles.add(getString(R.string.title_search_music));
		tabTitles.add(getString(R.string.title_discover));
		tabTitles.add(getString(R.string.title_playlist));

		topChartFragment = (FragmentTopChart) Fragment.instantiate(activity,
				FragmentTopChart.class.getName(), new Bundle());
		fragments.add(topChartFragment);

		searchFragment = (FragmentSearchTrack) Fragment.instantiate(activity,
				FragmentSearchTrack.class.getName(), new Bundle());
		fragments.add(searchFragment);


		genreFragment = (FragmentGenre) Fragment.instantiate(activity,
				FragmentGenre.class.getName(), new Bundle());
		fragments.add(genreFragment);

		playlistFragment = (FragmentPlaylist) Fragment.instantiate(activity,
				FragmentPlaylist.class.getName(), new Bundle());
		fragments.add(playlistFragment);

		// An offscreen limit of 4 with four pages keeps all four page fragments alive instead of
		// recreating them while the user swipes.
		pagerAdapter = new DBFragmentAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(4);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				activity.setActionBarTitle(tabTitles.get(position));
				selectTab(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Offline, the pager opens on the search page, index 1, instead of the top chart.
		if (!ApplicationUtils.isOnline(activity)) {
			viewPager.setCurrentItem(1);
			selectTab(1);
		} else {
			selectTab(0);
		}
	}

	/**
	 * Only the switch to online acts here; going offline is ignored.
	 */
	public void onNetworkState(boolean isNetworkOn) {
		if (isNetworkOn) {
			if (topChartFragment != null) {
				topChartFragment.startRefreshWhenLostNetWork();
			}
		}
	}

	public void refreshTitle() {
		if (viewPager != null && tabTitles != null && tabTitles.size() > 0) {
			// For example, with the pager on page 2 this sets the action bar to the title_discover
			// string.
			activity.setActionBarTitle(tabTitles.get(viewPager.getCurrentItem()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lists are emptied and nulled. The null checks in notifyData, hideAds, showAds,
		// refreshTitle and selectTab make later calls no-ops.
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
		if (tabTitles != null) {
			tabTitles.clear();
			tabTitles = null;
		}
		if (tabIcons != null) {
			tabIcons.clear();
			tabIcons = null;
		}
		if (tabLabels != null) {
			tabLabels.clear();
			tabLabels = null;
		}
	}

	@Override
	public void notifyData() {

		if (fragments != null && fragments.size() > 0) {
			for (Fragment fr : fragments) {
				// Only children that are DBFragment receive the call.
				if (fr instanceof DBFragment) {
					((DBFragment) fr).notifyData();
				}
			}
		}
	}

	public void notifyPlaylist() {
		if (playlistFragment != null) {
			playlistFragment.notifyData();
		}
	}

	/**
	 * Top chart and search are updated on the caller's thread, while the playlist refresh is
	 * posted to the UI thread.
	 */
	public void notifyFavorite(String songId, boolean isFavorite) {
		if (topChartFragment != null) {
			topChartFragment.notifyUpdateFavorite(songId, isFavorite);
		}
		if (searchFragment != null) {
			searchFragment.notifyUpdateFavorite(songId, isFavorite);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (playlistFragment != null) {
					playlistFragment.notifyData();
				}
			}
		});
	}


	@Override
	public void hideAds() {
		// The super call runs first, then each DBFragment child gets the same call.
		super.hideAds();
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fr : fragments) {
				if (fr instanceof DBFragment) {
					((DBFragment) fr).hideAds();
				}
			}
		}
	}

	@Override
	public void showAds(Context mContext) {
		super.showAds(mContext);
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fr : fragments) {
				if (fr instanceof DBFragment) {
					((DBFragment) fr).showAds(mContext);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {

		// When the page actually changes, setCurrentItem also fires onPageSelected, which updates
		// the title. selectTab is called directly as well.
		switch (view.getId()) {
			case R.id.layout_top_chart:
				viewPager.setCurrentItem(0);
				this.selectTab(0);
				break;
			case R.id.layout_search:
				viewPager.setCurrentItem(1);
				this.selectTab(1);
				break;
			case R.id.layout_genre:
				viewPager.setCurrentItem(2);
				this.selectTab(2);
				break;
			case R.id.layout_playlist:
				viewPager.setCurrentItem(3);
				this.selectTab(3);
				break;
		}
	}

	/**
	 * Colors the tab at index with menu_txt_hover and every other tab with menu_txt. For example,
	 * selectTab(1) highlights only the search tab, and an index outside 0 to 3 leaves all tabs
	 * unhighlighted.
	 */
	public void selectTab(int index) {
		if (tabIcons != null) {
			int tabCount = tabIcons.size();
			for (int i = 0; i < tabCount; i++) {

				MaterialDesignIconView icon = tabIcons.get(i);
				TextView tv = tabLabels.get(i);

				icon.setTextColor(activity.getResources().getColor(
						i == index ? R.color.menu_txt_hover : R.color.menu_txt));
				tv.setTextColor(activity.getResources().getColor(
						i == index ? R.color.menu_txt_hover : R.color.menu_txt));
			}
		}
	}


}
