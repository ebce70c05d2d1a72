/*
 * Shows one image, which Picasso loads from the "url" argument, and passes taps to the
 * CallActivity given to newInstance.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.squareup.picasso.Picasso;

/**
 * One photo of an album viewer; a tap is passed to the viewer (CallActivity) to show or hide its
 * controls.
 */
public class AlbumsItemFragment extends Fragment {

	public interface CallActivity {
		void onTouch();
	}

	/**
	 * Kept only in this field and not in the arguments, so a fragment re-created by the system has
	 * none, and the null check below then ignores taps.
	 */
	private CallActivity callActivity;

	public static AlbumsItemFragment newInstance(String url, CallActivity callActivity) {
		AlbumsItemFragment fragment = new AlbumsItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		fragment.callActivity = callActivity;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.albums_item_fragment, null);
		ImageView image = (ImageView) view.findViewById(R.id.album_image);
		// Picasso is given the application context rather than the activity.
		Picasso.with(SolraLixDragonApp.app).load(getArguments().getString("url")).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callActivity != null) {
					callActivity.onTouch();
				}
			}
		});
		return view;
	}
}
