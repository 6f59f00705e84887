/*
 * Measurement takes the width spec's size exactly as given, derives the height from it and ignores
 * the height spec. A missing drawable or a nine-patch falls back to normal ImageView measuring.
 */
package com.telteto.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 너비에 맞춰 이미지 비율대로 높이를 정하는 ImageView.
 */
public class ScaleImageView extends AppCompatImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This only delegates to the parent; it adds no behavior.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * 측정된 너비와 이미지의 가로세로 비율로 높이를 계산한다.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();

        // Drawable 이 없거나 9-patch 이미지인 경우에는 기본 측정을 따른다.
        if (d != null && !(d instanceof NinePatchDrawable)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is rounded up. For example, a width of 300 with a 400x250 drawable gives
            // 300 * 250 / 400 = 187.5, which becomes 188.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
