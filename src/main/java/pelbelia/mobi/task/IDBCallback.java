/*
 * A single action with no arguments, used both as a completion callback and as a queued job.
 */
package pelbelia.mobi.task;

public interface IDBCallback {
	void onAction();
}
