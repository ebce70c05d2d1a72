/*
 * Shows the user's sign-in list and signs every pending entry with one tap. init fetches the list
 * through SignBarTask. Entries below level 3 move to signDatas_unselect for the footer list, the
 * rest stay in signDatas for the main list, and those among the rest with getLoved() 0 are counted
 * in mCount_unSign. Tapping the header image while that count is positive runs AllSignTask, which
 * sends one request per pending entry, built by CreateSubmitUrl, and marks each success.
 * updateHeaderStatus redraws the header from the count and both list sizes after each stage.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.widget.SignFootListView;
import com.solralix.x63.adapter.SignAdapter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.SignData;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.SignBarTask;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SignActivity extends BaseMainActivity{
	private ImageView mQanDaoImg;
	private ListView mQianDaoList;
	private ListView mQianDaoFootList;
	private SignAdapter saAdapter,signAdapter;
	private RelativeLayout mSign_main_relative;
	private RelativeLayout mSignfoot_rel;
	/**
	 * The number of main-list entries still unsigned. init sets it, AllSignTask resets it to 0,
	 * and the header tap runs only while it is positive.
	 */
	private int mCount_unSign;
	private ArrayList<SignData> signDatas = new ArrayList<SignData>();
	private ArrayList<SignData> signDatas_unselect = new ArrayList<SignData>();
	private TextView mQianDao_Info;
	private TextView mQianDao_uncounts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.sign_main);
		mQianDaoList = (ListView) findViewById(R.id.QianDao_TuanInfo);
		mQianDaoList.setDivider(null);
		View ListheadView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
				R.layout.sign_head, null);
		View ListFootView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
				R.layout.sign_foot, null);
		mQianDaoList.addHeaderView(ListheadView);
		mQianDaoList.addFooterView(ListFootView);

		// The adapters get the same list objects that init later fills in place before calling
		// notifyDataSetChanged.
		saAdapter = new SignAdapter(signDatas, SignActivity.this);
		signAdapter = new SignAdapter(signDatas_unselect, SignActivity.this);
		mQianDaoList.setAdapter(saAdapter);
		mSignfoot_rel=(RelativeLayout)findViewById(R.id.signfoot_rel);
		mQianDaoFootList=(ListView)findViewById(R.id.sign_foot_list);
		mSign_main_relative=(RelativeLayout)findViewById(R.id.sign_main_relative);
		mQianDaoFootList.setAdapter(signAdapter);
		SignFootListView.setListViewHeightBasedOnChildren(mQianDaoFootList);
		mQanDaoImg = (ImageView) findViewById(R.id.QianDao_img);
		mQianDao_Info=(TextView)findViewById(R.id.QianDao_Info);
		mQianDao_uncounts=(TextView)findViewById(R.id.QianDao_uncounts);
		init();
		mQanDaoImg.setOnClickListener(viewClickListener);
	}

	public void init() {

		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.SIGN_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		url = ServerStub.buildURL(paras, url);
		new SignBarTask(new SignBarTask.SignLinstner() {
			@Override
			public void ResultData(boolean isOk, ArrayList<SignData> data) {
				// On failure the lists stay as they were, but the adapters are still notified and
				// the header is redrawn. Example: levels 1, 3 and 4 with loved 0, 0 and 1 leave
				// two main entries, one footer entry and mCount_unSign 1.
				if (isOk) {
					signDatas.addAll(data);
					Iterator<SignData> sListIterator = signDatas.iterator();
					while (sListIterator.hasNext()) {
						
						SignData signData = sListIterator.next();
						if (signData.getLevel() < 3) {
							signDatas_unselect.add(signData);
							sListIterator.remove();
							continue;
						}
						if (signData.getLevel() >= 3
								&& signData.getLoved() == 0)
							mCount_unSign++;

					}
				}
				saAdapter.notifyDataSetChanged();
				signAdapter.notifyDataSetChanged();
				updateHeaderStatus();
			}
			
		}).execute(url);
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.QianDao_img:
				if (mCount_unSign > 0) {

					sign();

				}
				break;
			default:
				break;
			}
		}
	};

	private void updateHeaderStatus() {
		
			// The later checks override the first branch. The visibility of mSign_main_relative
			// ends up depending only on whether signDatas is empty, and the image is clickable
			// whenever signDatas is not empty. Example: a count of 0 with three entries shows the
			// signed image and hides the layout. Taps still reach the listener, which ignores them
			// because the count is 0.
			if (mCount_unSign > 0) {
				mSign_main_relative.setVisibility(View.GONE);
				mQianDao_uncounts.setText(mCount_unSign+"");
			}
			else{ 
				mQanDaoImg.setImageResource(R.drawable.main_find_btn_signed);
				mQianDao_Info.setText(R.string.sign_over);
				mQianDao_Info.setTextColor(getResources().getColor(R.color.sign_over));
				mQianDao_uncounts.setText(mCount_unSign+"");
				mSign_main_relative.setVisibility(View.VISIBLE);
				mQanDaoImg.setClickable(false);
			}
			if (signDatas.size()>0) {
				mQanDaoImg.setClickable(true);
				mSign_main_relative.setVisibility(View.GONE);
			}
			else {
				mSign_main_relative.setVisibility(View.VISIBLE);
			}
			if (signDatas_unselect.size()>0) {
				mSignfoot_rel.setVisibility(View.VISIBLE);
			}else {
				
				mSignfoot_rel.setVisibility(View.GONE);
			}

	}


	private void sign() {
		new AllSignTask().executeA(null, null);
	}

	/**
	 * Appends client, pname, an optional lgg, then URL-encoded uid, token, appid and mainy to
	 * Constants.SIGN. A '?' after the first character of SIGN makes the query continue with '&';
	 * otherwise a new query starts with '?'. The four pairs follow HashMap order and are joined by
	 * '&' with none trailing, and a value that fails to encode is appended raw.
	 */
	public String CreateSubmitUrl(int appid) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", String.valueOf(appid));
		paras.put("mainy", "1");
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.SIGN);
		if (Constants.SIGN.indexOf("?") > 0)
			sb.append("&client=Android&");
		else
			sb.append("?client=Android&");
		sb.append("pname=").append(Constants.PACKAGENAME);
		if (Constants.LANGUAGE != null)
			sb.append("&").append("lgg=").append(Constants.LANGUAGE)
					.append("&");
		else
			sb.append("&");

		Iterator<?> iter = paras.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter
					.next();
			sb.append(para.getKey());
			sb.append("=");

			try {
				sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}

			if (iter.hasNext()) {
				sb.append("&");
			}
		}

		return sb.toString();

	}

	/**
	 * Sends the sign requests one after another off the UI thread and updates the SignData objects
	 * in place; the Integer result is always null.
	 */
	class AllSignTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			for (int i = 0; i < signDatas.size(); i++) {

				if (signDatas.get(i).getLoved() == 0) {

					JSONObject json = ServerStub
							.JSONRequest(CreateSubmitUrl(signDatas.get(i).getAppId()));
					// Only status 200 marks the entry signed. If an attachment is present, its
					// loveDayCount replaces the day count, and optInt gives 0 when that key is
					// absent.
					if (json != null && json.optInt("status") == 200) {
						signDatas.get(i).setLoved(1);
						json = json.optJSONObject("attachment");
						if (json != null) {
							int loveDayCount = json.optInt("loveDayCount");
							signDatas.get(i).setDayCount(loveDayCount);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// mCount_unSign is set to 0 and the toast is shown whatever the individual requests
			// returned, so failed entries are not counted again until the list is loaded anew.
			if (saAdapter != null) {
				saAdapter.notifyDataSetChanged();
				mCount_unSign = 0;
				updateHeaderStatus();
			}
			Toast.makeText(SolraLixDragonApp.app,
					R.string.sign_over_from_server, Toast.LENGTH_SHORT).show();

		}

	}
}
