/*
 * A SlidingDrawer that measures itself with android:topOffset taken into account. The constructors
 * read the orientation and topOffset attributes into fields that onMeasure then uses. onMeasure
 * measures the handle first and gives the content the space left along the sliding axis. It then
 * reports offset plus handle plus content along that axis, and the larger of content and handle
 * across it.
 */
package com.telteto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class CustomSlidingDrawer extends SlidingDrawer {

    public boolean vertical;
    public int     topOffset;

    public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // attrs is dereferenced here, so these constructors need an XML attribute set. A missing
        // orientation counts as vertical.
        int orientation = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "orientation",
                SlidingDrawer.ORIENTATION_VERTICAL);
        this.topOffset = readTopOffset(context, attrs);

        // Only ORIENTATION_VERTICAL counts as vertical; every other value takes the horizontal
        // branch of onMeasure.
        this.vertical = orientation == SlidingDrawer.ORIENTATION_VERTICAL;
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int orientation = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "orientation",
                SlidingDrawer.ORIENTATION_VERTICAL);
        this.topOffset = readTopOffset(context, attrs);
        this.vertical = orientation == SlidingDrawer.ORIENTATION_VERTICAL;
    }

    /** android:topOffset is a dimension, so it is read with obtainStyledAttributes rather than as an int. */
    private static int readTopOffset(Context context, AttributeSet attrs) {
        // The one-entry attribute array puts topOffset at index 0. An unset value gives 0, and the
        // pixel dimension is truncated to an int.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.topOffset});
        int topOffset = (int) a.getDimension(0, 0);
        a.recycle();
        return topOffset;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both specs must carry a bound size, because the content's share is computed by
        // subtracting from that size.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException(
                    "SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final View handle = getHandle();
        final View content = getContent();
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        int height, width;
        if (vertical) {
            // With a height spec of 1000, a handle of 80 and a topOffset of 50, the content is
            // offered 870 under the same mode. If it takes all 870, the height is 50 + 80 + 870 =
            // 1000. The width is the wider of content and handle.
            height = heightSpecSize - handle.getMeasuredHeight() - topOffset;
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightSpecMode));
            height = topOffset + handle.getMeasuredHeight() + content.getMeasuredHeight();
            width = content.getMeasuredWidth();
            if (handle.getMeasuredWidth() > width) {
                width = handle.getMeasuredWidth();
            }
        } else {
            // The horizontal case mirrors the vertical one, with topOffset subtracted from the
            // width and the height taken from the taller of content and handle.
            width = widthSpecSize - handle.getMeasuredWidth() - topOffset;
            getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);
            width = topOffset + handle.getMeasuredWidth() + content.getMeasuredWidth();
            height = content.getMeasuredHeight();
            if (handle.getMeasuredHeight() > height) {
                height = handle.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, height);
    }

}
