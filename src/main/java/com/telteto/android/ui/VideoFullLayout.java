/*
 * A FrameLayout with a black background that consumes every touch reaching it. Each of the four
 * constructors sets the black color after super, so it replaces any background given in XML.
 */
package com.telteto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class VideoFullLayout extends FrameLayout {
    public VideoFullLayout(@NonNull Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
    }

    public VideoFullLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
    }

    public VideoFullLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
    }

    public VideoFullLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
    }

    /**
     * Returning true claims every event that no child has consumed. Touches therefore stop here
     * and do not reach the views behind this layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
