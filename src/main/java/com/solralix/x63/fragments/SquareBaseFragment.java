package com.solralix.x63.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of the square's tab pages: holds the page's posts and loads them one page at a time through
 * GetPagesTask. Subclasses draw the posts in updateUI.
 */
public abstract class SquareBaseFragment extends Fragment implements RefreshInterface {

	/**
	 * Written only from the task's UI-thread callbacks, never from doInBackground.
	 */
	protected List<StarPoint> datas = new ArrayList<StarPoint>();

	protected GetPagesTask task;

	/**
	 * Called on the UI thread after a page arrived. local is true for the cached copy shown
	 * before the network answer, false for the network answer.
	 */
	public abstract void updateUI(boolean reload, boolean local);

	/**
	 * Extra request parameters of a page; the base sends none.
	 */
	protected void putParams(HashMap<String, String> paras) {
	}

	/**
	 * Fetches the posts of the tab tagName after the post spid ("0" is the first page). With local
	 * the cached copy of the same request is shown first. reload replaces datas, otherwise the page
	 * is appended.
	 */
	public class GetPagesTask extends com.solralix.x63.http.AsyncTask<Void, ArrayList<StarPoint>, ArrayList<StarPoint>> {
		private String tagName;
		private String spid;
		private boolean reload;
		private int size;
		private boolean local;
		private Activity act;

		public GetPagesTask(String tagName, String spid, boolean reload, int size, boolean local) {
			this.tagName = tagName;
			this.spid = spid;
			this.reload = reload;
			this.size = size;
			this.local = local;
			// The activity is captured when the task is built. Results are dropped once it is null
			// or finishing.
			this.act = getActivity();
		}

		public GetPagesTask(String tagName, String spid, boolean reload) {
			this(tagName, spid, reload, 20, false);
		}

		public void setAct(Activity act) {
			this.act = act;
		}

		@Override
		protected ArrayList<StarPoint> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// A null tag is sent as empty.
			paras.put("tag", tagName == null ? "" : tagName);
			paras.put("sid", Constants.SID);
			paras.put("spid", spid);
			paras.put("size", String.valueOf(size));
			paras.put("pmtfs", "300-250,300-150,300-0");
			paras.put("mmtfs", "400-300,300-250,300-150");
			paras.put("vmtfs", "200-100,300-250,300-150,200-102");
			paras.put("psize", "9");
			paras.put("msize", "1");
			paras.put("vsize", "1");
			paras.put("imagetype", "1");
			// Runs after the defaults, so subclasses can override any of them.
			putParams(paras);
			String url = ServerStub.buildURL(paras, Constants.GETSPS);
			// The cached copy is published as progress, so it shows before the network request
			// below, which always follows.
			if (local) {
				JSONObject cached = ServerStub.JSONRequest(url, false, true);
				if (cached != null) {
					publishProgress(StarPoint.parseJSON(cached));
				}
			}
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			// A failed request returns null. onPostExecute then keeps datas but still calls
			// updateUI.
			if (json == null) {
				return null;
			}
			return StarPoint.parseJSON(json);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(ArrayList<StarPoint>... values) {
			if (act == null || act.isFinishing()) {
				return;
			}
			show(values[0]);
			updateUI(reload, true);
		}

		@Override
		protected void onPostExecute(ArrayList<StarPoint> result) {
			if (act == null || act.isFinishing()) {
				return;
			}
			// A failed request keeps what is shown; the page still ends its refresh.
			if (result != null && result.getStatus() == 200) {
				show(result);
			}
			updateUI(reload, false);
		}

		private void show(ArrayList<StarPoint> page) {
			// With reload, the network answer replaces the cached copy instead of adding to it.
			// Appending with local would show the page twice.
			if (reload) {
				datas.clear();
			}
			datas.addAll(page);
		}
	}
}
