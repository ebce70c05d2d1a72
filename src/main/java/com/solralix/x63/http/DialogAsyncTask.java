package com.solralix.x63.http;

import android.app.Activity;
import android.app.Dialog;

import com.solralix.x63.R;
import com.solralix.x63.utils.DialogMag;

/**
 * A task that shows a waiting dialog over its activity while it runs. Subclasses that override
 * onPreExecute/onPostExecute call super so that the dialog opens and closes.
 */
public abstract class DialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Activity activity;
	private Dialog waiting;

	public DialogAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// No dialog is shown for a null or finishing activity, because adding a window to a
		// finishing activity can throw.
		if (activity != null && !activity.isFinishing()) {
			waiting = DialogMag.buildDialog2(activity, activity.getString(R.string.prompt),
					activity.getString(R.string.waiting));
			waiting.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		dismiss();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismiss();
	}

	private void dismiss() {
		// Dismissing is skipped once the activity is finishing. waiting is cleared either way, so
		// a second call does nothing.
		if (waiting != null && waiting.isShowing() && !activity.isFinishing()) {
			waiting.dismiss();
		}
		waiting = null;
	}
}
