/*
 * Base activity that gives subclasses the display width in pixels and a static toast helper, which
 * queues the toast on the main thread's looper.
 */
package pelbelia.mobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class DBFragmentActivity extends FragmentActivity {

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	// Safe to call from any thread
	public static void showToast(final Context mContext, final int mResId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, mResId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
