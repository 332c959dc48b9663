/*
 * The three steps DBTask calls, in order: before, in the background, and after.
 */
package pelbelia.mobi.task;

public interface IDBTaskListener {

	void onPreExcute();

	void onDoInBackground();

	void onPostExcute();
}
