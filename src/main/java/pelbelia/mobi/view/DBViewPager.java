/*
 * A ViewPager whose swipe paging can be turned off with setPagingEnabled.
 */
package pelbelia.mobi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DBViewPager extends ViewPager {

	private boolean isPagingEnabled = true;

	public DBViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean isEnabled) {
		this.isPagingEnabled = isEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is off, both methods return false, so the pager neither handles nor
		// intercepts touches and they reach the child views.
		return isPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
