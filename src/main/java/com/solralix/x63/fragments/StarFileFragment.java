/*
 * Shows a title, HTML-rendered body text and an optional horizontal strip of photos. onCreateView
 * inflates the layout, caches the three views and installs an empty PhotoAdapter. setContent then
 * fills the text and either hides the gallery or hands the adapter a new list and redraws it. The
 * adapter loads each photo with Picasso into a new or reused ImageView.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.FontSizeUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StarFileFragment extends Fragment {

	private TextView titleView;
	private TextView contentView;
	private Gallery photosGallery;

	/**
	 * Takes no arguments; the fragment gets its text only through setContent once its view exists.
	 */
	public static Fragment getInstance() {
		StarFileFragment fragment = new StarFileFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.star_file, null);
		titleView = (TextView) view.findViewById(R.id.star_file_title);
		contentView = (TextView) view.findViewById(R.id.star_file_content);
		photosGallery = (Gallery) view.findViewById(R.id.star_file_gallery);
		// The adapter starts with a null list, so getCount reports 0 until setContent supplies
		// photos.
		photosGallery.setAdapter(new PhotoAdapter(null));
		FontSizeUtil.setFontSize(titleView, 20, 25);
		FontSizeUtil.setFontSize(contentView, 13, 20);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Text-only form: the null list makes the three-argument form hide the gallery.
	 */
	public void setContent(String title, String content) {
		setContent(title, content, null);
	}

	/**
	 * Works only after onCreateView has run, since every view it touches is assigned there. A null
	 * list and an empty list both hide the gallery. A non-empty list replaces the adapter's list
	 * by reference and triggers a redraw.
	 */
	public void setContent(String title, String content, List<XFile> imageUrls) {
		titleView.setText(title);
		contentView.setText(Html.fromHtml(content));
		if (imageUrls == null || imageUrls.size() == 0) {
			photosGallery.setVisibility(View.GONE);
		} else {
			photosGallery.setVisibility(View.VISIBLE);
			((PhotoAdapter) photosGallery.getAdapter()).setUrls(imageUrls);
			((PhotoAdapter) photosGallery.getAdapter()).notifyDataSetChanged();
		}
	}

	class PhotoAdapter extends BaseAdapter {

		private List<XFile> urls;

		public List<XFile> getUrls() {
			return urls;
		}

		public void setUrls(List<XFile> urls) {
			this.urls = urls;
		}

		PhotoAdapter(List<XFile> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// Null-safe count; getItem and getView index urls directly and are reached only for
			// positions below this count.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = null;
			if (convertView == null) {
				// getActivity() supplies the context for new ImageViews, while recycled views are
				// reused as they come.
				image = new ImageView(getActivity());
				image.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			} else {
				image = (ImageView) convertView;
			}
			// The loading drawable is set as background on every bind, so a slot whose item has no
			// "300-550" URL still shows it.
			image.setBackgroundResource(R.drawable.loadingimage);
			// getPicUrl is called twice with the same "300-550" key, and the load starts only when
			// it returns non-null.
			if (urls.get(position).getPicUrl("300-550") != null) {
				Picasso.with(SolraLixDragonApp.app)
						.load(urls.get(position).getPicUrl("300-550"))
						.into(image);
			}

			return image;
		}

	}

}
