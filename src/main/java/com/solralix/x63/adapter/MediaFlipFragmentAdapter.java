package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.XFile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture carousel: one page per file of getFiles() (the caller fills that list and notifies).
 * With mode 1 a tap on a page opens the picture browser over all the files at that page; spid,
 * when not empty, is the post the pictures belong to.
 */
public class MediaFlipFragmentAdapter extends FragmentStatePagerAdapter {
	private final ArrayList<XFile> files = new ArrayList<XFile>();
	private Context context;
	private int mode;
	private String spid;

	public MediaFlipFragmentAdapter(FragmentManager fm, Context context, int mode, String spid) {
		super(fm);
		this.context = context;
		this.mode = mode;
		this.spid = spid;
	}

	public List<XFile> getFiles() {
		return files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Fragment getItem(int position) {
		FlipPage page = new FlipPage();
		page.adapter = this;
		page.index = position;
		return page;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	void openBrowser(int index) {
		if (mode != 1) {
			return;
		}
		Intent intent = new Intent(context, PictureBrowseActivity.class);
		intent.putExtra("files", new ArrayList<XFile>(files));
		intent.putExtra("index", index);
		if (!TextUtils.isEmpty(spid)) {
			intent.putExtra("spid", spid);
		}
		context.startActivity(intent);
	}

	/**
	 * One page: the file's picture filling the page.
	 */
	public static class FlipPage extends Fragment {
		MediaFlipFragmentAdapter adapter;
		int index;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.flipmedia_item, container, false);
			ImageView image = (ImageView) v.findViewById(R.id.flip_image);
			if (adapter != null && index < adapter.files.size()) {
				XFile file = adapter.files.get(index);
				String url = file.getPicUrl("300-250");
				if (TextUtils.isEmpty(url)) {
					url = file.getPicUrl("300-150");
				}
				if (!TextUtils.isEmpty(url)) {
					Picasso.with(SolraLixDragonApp.app).load(url).placeholder(R.drawable.loadingimage).into(image);
				}
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adapter.openBrowser(index);
					}
				});
			}
			return v;
		}
	}
}
