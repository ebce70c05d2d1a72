/*
 * Shows up to two photos from the "files" argument, each with a hidden like count, and lets the
 * user vote once per page by tapping a photo. The tap goes through LoginHelper.login, whose
 * callback starts VoteTask for that photo, and the voted flag blocks further votes. On success the
 * new count from the server is stored on the photo and both counts are revealed. On failure the
 * flag is cleared so another tap can retry.
 */
package com.solralix.x63.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One photo-PK page: two photos side by side with their likes. Liking one (LIKEACT) is the vote;
 * after it both show their counts and the page takes no second vote.
 */
public class PhotoPkItemFragment extends Fragment {
	private ArrayList<XFile> files;
	private boolean voted;
	/**
	 * Count labels by side, 0 for left and 1 for right, kept so VoteTask can reveal both.
	 */
	private TextView[] counts = new TextView[2];

	public static PhotoPkItemFragment newInstance(ArrayList<XFile> files, Context context) {
		PhotoPkItemFragment fragment = new PhotoPkItemFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("files", files);
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		files = (ArrayList<XFile>) getArguments().getSerializable("files");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_pk_item, null);
		ImageView[] images = { (ImageView) view.findViewById(R.id.pk_left), (ImageView) view.findViewById(R.id.pk_right) };
		counts[0] = (TextView) view.findViewById(R.id.pk_left_count);
		counts[1] = (TextView) view.findViewById(R.id.pk_right_count);
		for (int i = 0; i < 2; i++) {
			// A page with one photo hides the right image and leaves its count label unfilled.
			if (i >= files.size()) {
				images[i].setVisibility(View.GONE);
				continue;
			}
			final XFile file = files.get(i);
			Picasso.with(SolraLixDragonApp.app).load(file.getPicUrl("300-250")).into(images[i]);
			counts[i].setText(String.valueOf(file.getLikeCount()));
			// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
			// when the counts are revealed.
			counts[i].setVisibility(View.INVISIBLE);
			final int index = i;
			images[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginHelper.login(getActivity(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!voted) {
								// Set before the request starts, so a second tap while it runs
								// starts no second vote.
								voted = true;
								new VoteTask(file, index).executeA(null, null);
							}
						}
					});
				}
			});
		}
		return view;
	}

	class VoteTask extends com.solralix.x63.http.AsyncTask<Void, Void, Integer> {
		private XFile file;
		private int index;

		VoteTask(XFile file, int index) {
			this.file = file;
			this.index = index;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("mid", file.getMid());
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.LIKEACT), false);
			if (json == null || json.optJSONObject("attachment") == null) {
				// -1 stands for a failed request or a reply without an attachment, and
				// onPostExecute treats any negative value as failure.
				return -1;
			}
			// collectCount is taken as the photo's new total, and a missing field reads as 0.
			return json.optJSONObject("attachment").optInt("collectCount");
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (getActivity() == null) {
				return;
			}
			if (result < 0) {
				// Clearing the flag lets the user tap again to retry the vote.
				voted = false;
				Toast.makeText(SolraLixDragonApp.app, R.string.network_exception, Toast.LENGTH_SHORT).show();
				return;
			}
			file.setLikeCount(result);
			// Both labels are refreshed: the voted photo shows its new count, and the other shows
			// the count it had when the page was built.
			for (int i = 0; i < files.size() && i < 2; i++) {
				counts[i].setText(String.valueOf(files.get(i).getLikeCount()));
				counts[i].setVisibility(View.VISIBLE);
			}
			Toast.makeText(SolraLixDragonApp.app, "投票成功", Toast.LENGTH_SHORT).show();
		}
	}
}
