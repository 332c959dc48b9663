/*
 * Adapts AsyncTask to an IDBTaskListener: the pre and post steps run on the UI thread and the
 * middle step on a background thread. execute uses the shared thread pool, so several tasks can
 * run at once. A null listener makes every step a no-op.
 */
package pelbelia.mobi.task;

import android.os.AsyncTask;

public class DBTask extends AsyncTask<Void, Void, Void> {

	private final IDBTaskListener listener;

	public DBTask(IDBTaskListener mListener) {
		this.listener = mListener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExcute();
		}
	}

	@Override
	protected Void doInBackground(Void... mParams) {
		if (listener != null) {
			listener.onDoInBackground();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void mResult) {
		if (listener != null) {
			listener.onPostExcute();
		}
	}

	public void execute() {
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}
}
