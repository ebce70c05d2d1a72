/*
 * Shows a picture ranking as a seven-page ViewPager, one page per day counting back from today,
 * with the header date following the selected page. GetPicTopTask requests PK info from the server
 * and parses the "attachment" array. It appends the result to pkInfos and passes the players of
 * the newest info's first batch to topPicAdapter. pkInfos and showPictures only grow, so each
 * accepted run adds to what is shown.
 */
package com.solralix.x63;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.adapter.PicTopFragmentAdapter;
import com.solralix.x63.adapter.TopPicAdapter;
import com.solralix.x63.entity.PicturePKBarch;
import com.solralix.x63.entity.PicturePKInfo;
import com.solralix.x63.entity.PicturePKer;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureTopActivity extends AnalyticBaseFragmentActivity {
	
	public static final int SPLASH_PK_TYPE=1;
	
	public static final int DEFAULT_BARCH_SIZE=1;//默认请求1批榜单
	
	public static final int DEFAULT_PIC_SIZE=9; //默认1批榜单几张图片 
	
	/**
	 * Accumulates players across task runs and is handed whole to resetData each time.
	 */
	private List<PicturePKer> showPictures=new ArrayList<PicturePKer>();
	
	private int startLoc=0;
	
	private List<PicturePKInfo> pkInfos=new ArrayList<PicturePKInfo>();
	
	TopPicAdapter topPicAdapter;
	
	private TextView dateTextView;
	
	private ViewPager picPager;
	
	private PicTopFragmentAdapter adapter;
	
	private List<Integer> datePicTops=new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.picture_top);
		initDate();
		findViews();
	}
	
	
	private void initDate(){
		// Seven entries, 0 through 6, one per page.
		for(int i=0;i<7;i++){
			datePicTops.add(i);
		}
	}
	

	private void findViews(){
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PictureTopActivity.this.finish();
			}

		});
		
		dateTextView=(TextView) findViewById(R.id.top_time);
		
		// Page 0 starts with today's date, and onPageSelected takes over on swipes.
		dateTextView.setText(TimeUtil.getNowTime("yyyy-MM-dd"));
		
		picPager=(ViewPager) findViewById(R.id.top_pic_viewpager);
		
		adapter=new PicTopFragmentAdapter(getSupportFragmentManager(), datePicTops);

		picPager.setAdapter(adapter);
		
		picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The page index becomes a negative day offset: page 3 passes -3 to
				// TimeUtil.getDate.
				dateTextView.setText(TimeUtil.getDate(-arg0));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	/**
	 * Null json or a missing "attachment" array yields an empty list, not null; each element is
	 * filled into its own PicturePKInfo.
	 */
	private List<PicturePKInfo> parseJson(JSONObject json){
		List<PicturePKInfo> temp=new ArrayList();
		JSONArray jsonArray=null;
		if (json!=null) {
			jsonArray=json.optJSONArray("attachment");
		}
		if (jsonArray!=null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				PicturePKInfo pInfo=new PicturePKInfo();
				pInfo.fillThis(jsonArray.optJSONObject(i));
				temp.add(pInfo);
			}
		}
		return temp;
	}
	
	class GetPicTopTask extends AsyncTask<Void, Void, List<PicturePKInfo>> {
		private Dialog waiting;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waiting = DialogMag.buildDialog2(PictureTopActivity.this,
					getString(R.string.prompt),
					getString(R.string.waiting));
			waiting.show();
		}

		@Override
		protected void onPostExecute(List<PicturePKInfo>  result) {
			super.onPostExecute(result);
			// Skips dismissal once the activity is finishing.
			if (!isFinishing() && waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			// Accepts only a non-empty result whose last info has at least one batch; otherwise a
			// no-more-data toast shows and nothing changes.
			if (result!=null&&result.size()>0&&result.get(result.size()-1).getBarches().size()>0) {
				pkInfos.addAll(result);
				// Shows only the first batch of the most recently added info; an info without a
				// batch is treated as no data.
				showPictures.addAll(pkInfos.get(pkInfos.size()-1).getBarches().get(0).getPkers());
				topPicAdapter.resetData(showPictures);
			}else {
				Toast.makeText(getApplicationContext(), SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected List<PicturePKInfo> doInBackground(Void... params) {
			String requestUrl = Constants.PICTUREPK;
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("appid", Constants.PID);
			paras.put("type", String.valueOf(SPLASH_PK_TYPE));
			// The request window starts at startLoc, initially 0, and has size DEFAULT_PIC_SIZE,
			// 9.
			paras.put("rbacstart", String.valueOf(startLoc));
			paras.put("rbacsize", String.valueOf(DEFAULT_PIC_SIZE));
			paras.put("pmtfs", "300-300,300-200,300-0");

			// Runs on the background thread; parseJson turns a failed request into an empty list,
			// which onPostExecute reports as no more data.
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, requestUrl), true, false);
			List<PicturePKInfo> list=parseJson(json);
			
			return list;
		}

	}

}
