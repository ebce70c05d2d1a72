/*
 * Handles a tap on one entry of a post's media list, where video entries and plain photo files are
 * mixed. A MediaEntity of type 200 with at least one detail opens PlayerActivity with the first
 * detail's URL. Any other MediaEntity tap is ignored. A tap on a photo builds a list of the photos
 * alone, finds the tapped photo's place in it and opens PictureBrowseActivity there with the
 * post's star point.
 */
package com.solralix.x63;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.solralix.media.PlayerActivity;
import com.solralix.media.VideoFile;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.MediaUtils;

/**
 * Taps on a post's media strip (videos first, then photos, then the music cover): a video plays
 * in PlayerActivity (named by the post title, with its length), a photo opens the picture browser
 * over the post's photos at that photo.
 */
public class DetailPhotoOnClickListener implements AdapterView.OnItemClickListener {
	private Activity activity;
	/**
	 * Mixed MediaEntity and plain XFile items, indexed the same way as the adapter rows, so
	 * position maps directly.
	 */
	private ArrayList<XFile> pics;
	private StarPoint starPoint;

	public DetailPhotoOnClickListener(Activity activity, ArrayList<XFile> pics, StarPoint starPoint) {
		this.activity = activity;
		this.pics = pics;
		this.starPoint = starPoint;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		XFile file = pics.get(position);
		if (file instanceof MediaEntity) {
			MediaEntity media = (MediaEntity) file;
			// Only media of type 200 that has at least one detail plays; any other MediaEntity tap
			// does nothing.
			if (media.getmType() != 200 || media.getMediaDetails().size() == 0) {
				return;
			}
			XFile detail = media.getMediaDetails().get(0);
			// The "200-100" URL is preferred and "200-102" is the fallback. If both are empty,
			// nothing opens.
			String url = detail.getPicUrl("200-100");
			if (TextUtils.isEmpty(url)) {
				url = detail.getPicUrl("200-102");
			}
			if (TextUtils.isEmpty(url)) {
				return;
			}
			VideoFile video = new VideoFile();
			video.setName(starPoint != null ? starPoint.getTitle() : detail.getName());
			// getTimes is in seconds and is scaled to milliseconds, so 95 becomes 95000 ms before
			// formatting.
			video.setFormatedDuration(MediaUtils.formatDurationFromMs(media.getTimes() * 1000));
			Intent intent = new Intent(activity, PlayerActivity.class);
			intent.putExtra("video", video);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			return;
		}
		ArrayList<XFile> photos = new ArrayList<XFile>();
		int index = 0;
		// Media entries are skipped, so index counts photos only. For [video, p1, p2], tapping p2
		// (position 2) gives index 1.
		for (XFile f : pics) {
			if (f instanceof MediaEntity) {
				continue;
			}
			// Compared by reference, so the exact tapped object is found even when two files are
			// equal in content.
			if (f == file) {
				index = photos.size();
			}
			photos.add(f);
		}
		Intent intent = new Intent(activity, PictureBrowseActivity.class);
		intent.putExtra("files", photos);
		intent.putExtra("index", index);
		intent.putExtra("showinteract", true);
		intent.putExtra("like", true);
		intent.putExtra("showlike", true);
		intent.putExtra("starpoint", starPoint);
		if (starPoint != null) {
			// "spid" is added only when there is a star point, while "starpoint" is put even when
			// it is null.
			intent.putExtra("spid", starPoint.getId());
		}
		activity.startActivity(intent);
	}
}
