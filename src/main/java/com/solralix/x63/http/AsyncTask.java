package com.solralix.x63.http;

/**
 * The project's task base: a platform AsyncTask that can also be started on the thread pool, so
 * that a long request does not hold up the tasks queued after it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	/**
	 * Runs the task in parallel with other tasks (thread pool) and returns this task.
	 */
	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeA(Params... params) {
		// THREAD_POOL_EXECUTOR runs tasks side by side. Plain execute() runs them one after
		// another on newer platforms.
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		return this;
	}
}
