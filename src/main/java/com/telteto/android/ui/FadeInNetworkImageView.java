/*
 * A Volley NetworkImageView that shows each loaded bitmap with a 150 ms fade from transparent and
 * can pin the image to its bottom edge. setImageBitmap installs the drawable, then tells the
 * optional listener. setFrame runs on layout; while cropBottom is set, it switches to MATRIX
 * scaling and recomputes the crop each time. The URL setters run the address through StringUtil
 * and load it with the application's shared image loader.
 */
package com.telteto.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.telteto.android.MyApplication;
import com.telteto.android.utils.StringUtil;

/**
 * 페이드인 효과와 하단 기준 자르기 옵션을 제공하는 NetworkImageView.
 */
public class FadeInNetworkImageView extends NetworkImageView {

    /**
     * Both flags are read only when they are used: cropBottom in setFrame, the fade flag in
     * setImageBitmap. Their setters request no layout or redraw.
     */
    public boolean cropBottom;
    public boolean disableFadeEffect;

    /**
     * This may be null. When it is set, it receives each bitmap after that bitmap has been
     * installed.
     */
    public OnImageLoadedListener onImageLoadedListener;

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 투명 상태에서 새 이미지로 페이드인한다. 페이드 효과가 꺼져 있으면 바로 표시한다.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (disableFadeEffect) {
            setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        } else {
            // The first layer is transparent and the second is the bitmap, so the transition fades
            // the image in over 150 ms. It is started only after the drawable has been handed to
            // the view.
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(getContext().getResources(), bitmap)});
            setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(150);
        }
        // The listener runs after both branches, whether or not the fade is used.
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded(bitmap);
        }
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        if (cropBottom) {
            // The matrix set below only takes effect under the MATRIX scale type, so the type is
            // switched first.
            setScaleType(ImageView.ScaleType.MATRIX);
            updateCropMatrix();
        }

        return super.setFrame(l, t, r, b);
    }

    /**
     * 이미지의 하단을 기준으로 뷰를 채우도록 잘라내는 Matrix 계산
     */
    public final void updateCropMatrix() {

        Matrix matrix = getImageMatrix();
        Drawable d = getDrawable();
        // With no drawable loaded yet there is nothing to map, and the current matrix is left as
        // it is.
        if (matrix == null || d == null) {
            return;
        }

        final int viewWidth   = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight  = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth  = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        final float widthDelta = viewWidth;
        final float heightDelta  = viewHeight;

        float scale;; // 이미지 확대/축소를 위한 변수
        // Cross-multiplying compares the aspect ratios without division, and the larger scale is
        // picked so the image covers the view. For example, a 100x200 drawable in a 100x100 view
        // gives scale 1 and visHeight 100, so yStart is 100 and the bottom half is shown.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = heightDelta / (float) drawableHeight;
        } else {
            scale = widthDelta / (float) drawableWidth;
        }

        /* visible width/height in coord of _view_ bitmap */
        final float visWidth  = widthDelta / scale;
        final float visHeight = heightDelta / scale;

        // xStart stays 0, so when the width is cropped the left edge is kept. yStart keeps the
        // bottom edge.
        float xStart = 0f;
        float yStart = drawableHeight - visHeight;

        matrix.setRectToRect(
                new RectF(xStart, yStart, xStart + visWidth, drawableHeight),
                new RectF(0, 0, viewWidth, viewHeight),
                Matrix.ScaleToFit.FILL
        );

        setImageMatrix(matrix);

    }

    /**
     * 하단 부분 자르기 옵션 처리
     */
    public void setCropBottom(boolean cropBottom) {
        this.cropBottom = cropBottom;
    }

    public void setDisableFadeEffect(boolean disableFadeEffect) {
        this.disableFadeEffect = disableFadeEffect;
    }

    public void setImageUrl(String url) {
        super.setImageUrl(StringUtil.encodeIfNeed(url), MyApplication.get_sharedImgLoader());
    }

    public  void setImageUrl(String baseUrl, String modifyDate) {
        // The base URL is encoded, combined with modifyDate by StringUtil, and then passed to the
        // one-argument setter, which runs encodeIfNeed again on the combined URL.
        setImageUrl(StringUtil.getUrlContainModifyDate(StringUtil.encodeIfNeed(baseUrl), modifyDate));
    }

    public void setOnImageLoadedListener(OnImageLoadedListener onImageLoadedListener) {
        this.onImageLoadedListener = onImageLoadedListener;
    }

    /**
     * The callback is invoked synchronously from setImageBitmap with the same bitmap that was
     * displayed.
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }

}
