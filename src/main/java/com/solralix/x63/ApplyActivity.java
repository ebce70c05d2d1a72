/*
 * Shows an application form beside a rules page and a gallery of existing entries, and sends the
 * form as a feedback message. onCreate loads the rules address into a WebView, starts
 * GetMasterTask to fill the gallery, and wires the submit button. On submit, a user level below 5
 * or missing fields stop with a toast. Otherwise LoginHelper.login is handed a listener that
 * builds one text string from the form and sends it with AddFeedbackTask. When the task reports
 * back, a confirmation toast is shown and the activity closes.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solralix.widget.CategoryGallery;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.adapter.MasterShowAdapter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.MasterTask;
import com.solralix.x63.utils.NetUtil;
import com.solralix.x63.utils.Utils;

public class ApplyActivity extends AnalyticBaseActivity {

	WebView vitasRuleView;
	private EditText name;
	private EditText qq;
	private EditText phone;
	RelativeLayout masterShowLayout;
	CategoryGallery masterShowGallery;
	MasterShowAdapter showAdapter;
	MasterTask.GetMasterTask masterTask;
	MasterTask.AddFeedbackTask addFeedbackTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.apply);
		name = (EditText) findViewById(R.id.name);
		qq = (EditText) findViewById(R.id.qq);
		phone = (EditText) findViewById(R.id.phone);
		masterShowLayout = (RelativeLayout) findViewById(R.id.master_show);
		masterShowGallery = (CategoryGallery) findViewById(R.id.master_show_gallery);
		showAdapter = new MasterShowAdapter(ApplyActivity.this);
		masterShowGallery.setAdapter(showAdapter);
		vitasRuleView = (WebView) findViewById(R.id.vitas_rule);
		// A plain WebViewClient keeps links opened inside this view.
		vitasRuleView.setWebViewClient(new WebViewClient());
		Utils.initWebView(vitasRuleView);
		vitasRuleView.getSettings().setSupportZoom(true);
		vitasRuleView.getSettings().setBuiltInZoomControls(true);
		loadUrl(vitasRuleView, SolraLixDragonApp.VITASRULE);
		View ok = findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Analytic.onAnalyticEvent("Tab_ApplyMaster_Submit");
				// Only users at level 5 or above can submit.
				if (SolraLixDragonApp.user.getUser_level() < 5) {
					Toast.makeText(SolraLixDragonApp.app,
							R.string.apply_levelerr, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(name.getText().toString())
						|| (TextUtils.isEmpty(qq.getText().toString()) && TextUtils
								.isEmpty(phone.getText().toString()))) {
					// Reached when the name is empty or when both QQ and phone are empty. One
					// contact is enough, so a name and phone with an empty QQ passes.
					Toast.makeText(SolraLixDragonApp.app,
							R.string.apply_nocompelet, Toast.LENGTH_LONG)
							.show();
				} else {
					// The submission is built only inside the listener given to the login helper.
					LoginHelper.login(ApplyActivity.this,
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									addFeedbackTask = new MasterTask.AddFeedbackTask(
											ApplyActivity.this,
											new FeedbackActivity.FeedbackOver() {

												@Override
												public void onfeedback() {
													Toast.makeText(
															SolraLixDragonApp.app,
															R.string.apply_commplete,
															Toast.LENGTH_LONG)
															.show();
													// The screen closes only after the feedback task
													// calls back.
													ApplyActivity.this.finish();
												}
											}, "申请堂主");
									// All fields go into the first argument and the other three
									// are empty. Only the name is trimmed: name " abc ", QQ "" and
									// phone "123" give "[名字:]abc[QQ:][电话:]123[uid:]" followed by
									// the user id.
									addFeedbackTask
											.execute(
													new String[] {
															"[名字:]"
																	+ name.getText()
																			.toString()
																			.trim()
																	+ "[QQ:]"
																	+ qq.getText()
																			.toString()
																	+ "[电话:]"
																	+ phone.getText()
																			.toString()
																	+ "[uid:]"
																	+ SolraLixDragonApp.myuserid,
															"", "", "" });

								}
							});
				}
			}
		});
		// Records the screen-open event, separate from the submit event.
		Analytic.onAnalyticEvent("Tab_ApplyMaster");
		masterTask = new MasterTask.GetMasterTask(this, 0,
				new MasterTask.GetMasterListener() {

					@Override
					public void onGetMaster(ArrayList<UserInfo> master) {
						// The gallery layout is made visible only when at least one entry arrives.
						if (master.size() > 0) {
							masterShowLayout.setVisibility(View.VISIBLE);
							showAdapter.setMasterList(master);
							showAdapter.notifyDataSetChanged();
							if (master.size() >= 2) {
								// With two or more entries the second one is selected. With
								// exactly one the selection is left unchanged.
								masterShowGallery.setSelection(1);
							}
						}
					}
				});
		masterTask.executeA(null, null);
	}

	private void loadUrl(WebView webView2, String url) {
		if (NetUtil.getInstance(getApplicationContext()).checkNetwork()) {
			if (!url.startsWith("oauth") && !url.startsWith("http"))
				url = "http://" + url;
			// Loads into vitasRuleView whatever view is passed in.
			vitasRuleView.loadUrl(url);
		} else {
			Toast.makeText(this,
					SolraLixDragonApp.app.getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}

	}

}
