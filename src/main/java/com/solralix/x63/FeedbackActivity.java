/*
 * Collects feedback text and an optional contact and sends them through
 * MasterTask.AddFeedbackTask. The task calls back through FeedbackOver once the server has taken
 * the feedback. That callback shows a thank-you toast and closes the screen.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.http.task.MasterTask;

/**
 * Sends feedback (content and an optional contact) through MasterTask.AddFeedbackTask; when the
 * server has taken it, FeedbackOver.onfeedback runs.
 */
public class FeedbackActivity extends AnalyticBaseActivity {

	/**
	 * The callback AddFeedbackTask runs once the server has accepted the feedback.
	 */
	public interface FeedbackOver {
		public void onfeedback();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.feedback);
		final EditText content = (EditText) findViewById(R.id.feedback_content);
		final EditText contact = (EditText) findViewById(R.id.feedback_contact);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank content is refused with a toast; the contact field may be left empty.
				if (TextUtils.isEmpty(content.getText().toString().trim())) {
					Toast.makeText(FeedbackActivity.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
					return;
				}
				// Execute's arguments go in this order, content then contact, both trimmed, along
				// with a fixed title string passed to the task.
				new MasterTask.AddFeedbackTask(FeedbackActivity.this, new FeedbackOver() {
					@Override
					public void onfeedback() {
						// The toast uses the application context because finish follows right
						// away.
						Toast.makeText(SolraLixDragonApp.app, "感谢您的反馈", Toast.LENGTH_SHORT).show();
						finish();
					}
				}, "意见反馈").execute(content.getText().toString().trim(), contact.getText().toString().trim());
			}
		});
	}
}
