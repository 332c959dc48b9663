/*
 * A lazily created singleton that wraps one single-thread executor.
 */
package pelbelia.mobi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pelbelia.mobi.task.IDBCallback;

// Runs the queued actions one after another, off the UI thread
public class DBListExcuteAction {

	private static DBListExcuteAction instance;

	/**
	 * One worker thread, so queued callbacks run in the order they were submitted and never
	 * overlap.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized DBListExcuteAction getInstance() {
		if (instance == null) {
			instance = new DBListExcuteAction();
		}
		return instance;
	}

	private DBListExcuteAction() {

	}

	/**
	 * Returns at once; mCallback runs later on the worker thread, not the UI thread.
	 */
	public void queueAction(final IDBCallback mCallback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				mCallback.onAction();
			}
		});
	}
}
