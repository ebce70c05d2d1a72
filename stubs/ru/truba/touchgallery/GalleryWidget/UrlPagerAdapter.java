// Stand-in for the TouchGallery library's adapter (not served by any registry here): one zoomable page a
// URL; in the app's modified form the picture is downloaded into the app's picture cache
// (OfflineUtil.makeCacheBitmapPath(url), which saving a picture copies), then shown with Picasso.
package ru.truba.touchgallery.GalleryWidget;

import java.io.File;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.solralix.x63.http.task.loadBmpFromNetTask;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class UrlPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> urls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TouchImageView view = new TouchImageView(context);
		new loadBmpFromNetTask(context, new loadBmpFromNetTask.FromNetListener() {
			@Override
			public void fromNet(Movie movie, Bitmap bitmap, boolean downloaded, String path) {
				// A failed download (null path) leaves the page blank; the library's page shows a
				// progress bar while loading.
				if (path != null) {
					Picasso.with(context).load(new File(path)).into(view);
				}
			}
		}).executeA(urls.get(position), null);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
