package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.solralix.widget.SNSView;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.ShareTask;

/**
 * Shares a post ("starpoint") to one bound SNS account ("snsid": 0 Sina, 1 Renren, 2 QQ weibo,
 * 5 QZone): the user edits the text (the post title and its share link) and sends it with
 * ShareTask, which closes this screen when done.
 */
public class ShareActivity extends AnalyticBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.share_layout);
		final StarPoint starPoint = (StarPoint) getIntent().getSerializableExtra("starpoint");
		// A missing "snsid" means 0.
		final int snsid = getIntent().getIntExtra("snsid", 0);
		final EditText text = (EditText) findViewById(R.id.share_text);
		// Indexed by snsid: ids 3 and 4, and any id of 6 or more, show no name.
		String[] names = { "新浪微博", "人人网", "腾讯微博", "", "", "QQ空间" };
		((TextView) findViewById(R.id.share_target)).setText("分享到" + (snsid < names.length ? names[snsid] : ""));
		// Example: title "News", id 42 gives "News " + NEWS_SHARE_URL + "42/" + PID + "/s.html".
		text.setText(starPoint.getTitle() + " " + Constants.NEWS_SHARE_URL + starPoint.getId() + "/" + Constants.PID + "/s.html");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a double tap cannot send twice; it is not re-enabled here,
				// since ShareTask closes the screen.
				v.setEnabled(false);
				new ShareTask(ShareActivity.this, String.valueOf(starPoint.getId()),
						String.valueOf(SNSView.getServerSNSID(snsid)), text.getText().toString(), 58)
						.executeA(new Void[] {});
			}
		});
	}
}
