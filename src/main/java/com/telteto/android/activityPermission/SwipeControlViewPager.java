package com.telteto.android.activityPermission;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; with paging disabled, pages change only through
 * setCurrentItem.
 */
public class SwipeControlViewPager extends ViewPager {

    /**
     * Setting the field directly has the same effect as setPagingEnabled, from the next touch
     * event onward.
     */
    public boolean pagingEnabled = true;

    public SwipeControlViewPager(Context context) {
        super(context);
    }

    public SwipeControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        // The change can come mid-gesture, and later touch events follow the new value.
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes are not consumed while paging is off, so the page stays where it is.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go on to the page's own views while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
