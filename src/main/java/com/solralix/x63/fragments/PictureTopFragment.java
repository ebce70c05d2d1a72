/*
 * Fetches one batch of ranked pictures from the server and lists that batch's pictures.
 * onCreateView reads the "date" argument as the start offset, builds the adapter over showPictures
 * and starts GetPicTopTask. The task shows a waiting dialog, sends the request in the background
 * and turns the "attachment" array into PicturePKInfo objects through parseJson. On the main
 * thread it then shows the pictures of the first batch, or the no-data label.
 */
package com.solralix.x63.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.adapter.TopPicAdapter;
import com.solralix.x63.entity.PicturePKInfo;
import com.solralix.x63.entity.PicturePKer;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureTopFragment extends Fragment {
	/**
	 * Sent as the request's "type".
	 */
	public static final int SPLASH_PK_TYPE = 1;
	/**
	 * Sent as "rbacsize", so each request asks for one batch.
	 */
	public static final int DEFAULT_BARCH_SIZE = 1;
	/**
	 * Sent as "psize", the number of pictures asked for in the batch.
	 */
	public static final int DEFAULT_PIC_SIZE = 20;
	private ListView picTopListView;
	private TextView noDataTextView;
	TopPicAdapter topPicAdapter;
	
	/**
	 * Empty until a load succeeds, so the adapter first shows nothing.
	 */
	private List<PicturePKer> showPictures = new ArrayList<PicturePKer>();
	/**
	 * Sent as "rbacstart"; taken from the "date" argument.
	 */
	private int startLoc = 0;
	
	GetPicTopTask task = null;
	private List<PicturePKInfo> pkInfos = new ArrayList<PicturePKInfo>();
	
	public static PictureTopFragment newInstance(Bundle bundle) {
		PictureTopFragment fragment = new PictureTopFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		startLoc = getArguments().getInt("date");
		View view = inflater.inflate(R.layout.pic_top_fragment, null);
		noDataTextView = (TextView) view.findViewById(R.id.no_data);
		picTopListView = (ListView) view.findViewById(R.id.pic_top_view);
		// Items are offset by 12dp, converted to pixels for this device.
		topPicAdapter = new TopPicAdapter(getActivity(), showPictures, getListViewOffset());
		picTopListView.setAdapter(topPicAdapter);
		// A new load starts each time the view is created.
		new GetPicTopTask().executeA(null, null);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private int getListViewOffset() {
		int offset = Utils.dip2px(getActivity().getApplicationContext(), 12);
		return offset;
	}
	
	private List<PicturePKInfo> parseJson(JSONObject json) {
		List<PicturePKInfo> temp = new ArrayList<PicturePKInfo>();
		JSONArray jsonArray = null;
		// A null response or a missing "attachment" array gives an empty list, which onPostExecute
		// treats as no data.
		if (json!=null) {
			jsonArray = json.optJSONArray("attachment");
		}
		if (jsonArray!=null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				PicturePKInfo pInfo = new PicturePKInfo();
				pInfo.fillThis(jsonArray.optJSONObject(i));
				temp.add(pInfo);
			}
		}
		return temp;
	}
	
	class GetPicTopTask extends AsyncTask<Void, Void, List<PicturePKInfo>>{
		private Dialog waiting;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When detached no dialog is made and waiting stays null, which onPostExecute checks
			// before dismissing.
			if (!isDetached()) {
				waiting = DialogMag.buildDialog2(getActivity(), getString(R.string.prompt), getString(R.string.waiting));
				waiting.show();
			}
		}

		@Override
		protected void onPostExecute(List<PicturePKInfo> result) {
			super.onPostExecute(result);
			if (!isDetached() && waiting!=null && waiting.isShowing()) {
				waiting.dismiss();
			}
			if (result!=null&&result.size()>0&&result.get(0).getBarches().size()>0) {
				pkInfos = result;
				// Only the first batch of the first result is shown; an empty batch list is treated
				// as no data.
				showPictures = pkInfos.get(0).getBarches().get(0).getPkers();
				topPicAdapter.resetData(showPictures);
			}else{
				// On failure the adapter keeps its current list and only the no-data label
				// appears.
				noDataTextView.setVisibility(View.VISIBLE);
			}
			topPicAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<PicturePKInfo> doInBackground(
				Void... params) {
			String requestUrl = Constants.PICTUREPK;
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("appid", Constants.PID);
			paras.put("type", String.valueOf(SPLASH_PK_TYPE));
			paras.put("rbacstart", String.valueOf(startLoc));
			paras.put("rbacsize", String.valueOf(DEFAULT_BARCH_SIZE));
			paras.put("psize", String.valueOf(DEFAULT_PIC_SIZE));
			// Pads send a shorter "pmtfs" list and a different "imagetype" than phones.
			if(SolraLixDragonApp.ispad) {
				paras.put("pmtfs", "300-300,300-150");
				paras.put("imagetype", "100");	
			} else {
				paras.put("pmtfs", "300-300,300-150,300-0");
				paras.put("imagetype", "1");
			}
			// The response goes straight to parseJson, so a null JSON result ends as an empty
			// list.
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, requestUrl), true, false);
			return parseJson(json);
		}
		
	}
}
