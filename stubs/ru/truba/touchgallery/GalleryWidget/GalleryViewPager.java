// Stand-in for the TouchGallery library's pager (not served by any registry here): a ViewPager that knows
// the page shown and leaves drags to it while it is zoomed in.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Zoomed blocks paging; the library allows it at edges.
		if (mCurrentView != null && mCurrentView.isZoomed()) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
