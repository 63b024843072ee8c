// Stand-in for compat.async.task.BackgroundTask, an AsyncTask-like helper that no registry serves:
// doInBackground runs on a worker thread, then onPostExecute gets its result on the main thread.
package compat.async.task;

import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask<Params, Progress, Result> {

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	// Callers never cancel a task, so none is ever cancelled.
	public final boolean isCancelled() {
		return false;
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}).start();
	}
}
