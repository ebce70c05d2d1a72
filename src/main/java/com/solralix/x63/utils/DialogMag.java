package com.solralix.x63.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.solralix.x63.QuitActivity;
import com.solralix.x63.R;
import com.solralix.x63.http.task.ReportTask;

/**
 * The app's common dialogs.
 */
public class DialogMag {
	/**
	 * The time in ms of the last back press. It is reset to 0 after quitting, so the next press
	 * starts over.
	 */
	private static long lastQuitPress;

	public interface TitleChangelistener {
		void onTitleChange();
	}

	/**
	 * A confirm dialog: the listener runs on OK, cancel closes it. The caller shows it.
	 */
	public static Dialog build2ButtonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) {
		return build2ButtonDialog(context, title, msg, context.getString(R.string.ok), listener);
	}

	public static Dialog build2ButtonDialog(Context context, String title, String msg, String positive,
			DialogInterface.OnClickListener listener) {
		// The cancel button has no listener and only closes the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, listener)
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * A waiting dialog with a spinner; the caller shows and dismisses it.
	 */
	public static ProgressDialog buildDialog2(Context context, String title, String msg) {
		return buildDialog2(context, title, msg, true);
	}

	/**
	 * With cancelable false, back does not close the dialog, so the caller has to dismiss it.
	 */
	public static ProgressDialog buildDialog2(Context context, String title, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * Shows a message with one OK button.
	 */
	public static Dialog buildOKButtonDialog(Context context, String title, String msg) {
		return buildOKButtonDialog(context, title, msg, null);
	}

	public static Dialog buildOKButtonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok, listener).create();
		// Unlike the other builders, this one shows the dialog itself, so callers get it already
		// visible.
		dialog.show();
		return dialog;
	}

	/**
	 * Back on the main screen: the first press tells to press again, a second press within two
	 * seconds quits through QuitActivity.
	 */
	public static void buildQuitDialog(Activity activity, long now) {
		// now is compared with the stored press time, so both must come from the same clock.
		if (now - lastQuitPress < 2000) {
			lastQuitPress = 0;
			Intent intent = new Intent(activity, QuitActivity.class);
			// If QuitActivity is already in the back stack, the activities above it are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("quit", true);
			activity.startActivity(intent);
		} else {
			lastQuitPress = now;
			Toast.makeText(activity, R.string.quit_press_again, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The report reasons; the chosen one is sent with ReportTask for the item id and its type
	 * (11 comment, 58 post). No caller tells what the last flag (true for comments) changes, so
	 * both kinds of report work alike.
	 */
	public static void showSingleChioceDlg(final String id, final int type, final Activity activity, boolean isComment) {
		new AlertDialog.Builder(activity).setTitle(R.string.report_title)
				.setSingleChoiceItems(R.array.report_reasons, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The reason is sent as its position in report_reasons, so reordering that
						// array changes what is sent.
						new ReportTask(id, type, activity, which).executeA((Void) null, null);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Edits a post title: the field's text is offered in a dialog and on OK written back to the
	 * field, then the listener sends it. The top and best marks of the post are not changed here.
	 */
	public static void TitleClick(final EditText title, Activity activity, int top, int best,
			final TitleChangelistener listener) {
		final EditText input = new EditText(activity);
		input.setText(title.getText());
		// Puts the cursor at the end of the copied text.
		input.setSelection(input.getText().length());
		new AlertDialog.Builder(activity).setTitle(R.string.modify_title).setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						title.setText(input.getText());
						// The listener runs only on OK, after the field already holds the new
						// text.
						listener.onTitleChange();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
