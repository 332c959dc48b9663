/*
 * Base fragment that keeps the inflated root in mRootView and then calls findView once the view
 * exists, so subclasses look up their children there. notifyData and the ad hooks do nothing
 * unless a subclass overrides them.
 */
package pelbelia.mobi.abtractclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DBFragment extends Fragment {

	protected View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = onInflateLayout(inflater, container, savedInstanceState);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findView runs after onCreateView has returned, so mRootView is already set when
		// subclasses search it.
		findView();
	}

	public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void findView();

	public void notifyData() {

	}

	// No ad service is built into the app: these stay plain
	public void hideAds() {

	}

	public void showAds(Context mContext) {

	}
}
