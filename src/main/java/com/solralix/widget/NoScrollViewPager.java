/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, it neither intercepts
 * nor handles touches, so they go to children or parents. Page changes made through ViewPager's
 * own methods are not affected.
 */
package com.solralix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    /**
     * Only the AttributeSet constructor exists, so this view must come from XML or be given
     * attributes.
     */
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isPagingEnabled = true;
    }

    public boolean isPagingEnabled() {
        return this.isPagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

}
