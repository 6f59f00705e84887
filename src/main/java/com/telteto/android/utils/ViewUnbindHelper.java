/*
 * Releases references held by views so that a closed screen's views, bitmaps and web views can be
 * freed. unbindView clears one view's listeners, drawables and per-view state. unbindChildViews
 * applies it to every descendant depth-first and then empties each group. The two unbindReferences
 * entry points start from a view or from an activity view id. Cleared views lose their listeners
 * and images, so they should not be shown again.
 */
package com.telteto.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * @brief 화면에 생성된 메모리를 해제하는 클래스
 *
 */
public class ViewUnbindHelper {

    /** 하위에 포함된 자식 뷰에 대해 루프를 돌며 참조를 해지하는 역할 담당 **/
    public static void unbindChildViews(ViewGroup viewGroup) {

        // The count is read once, and children are removed only after the loop, so the indexes
        // stay valid while the children are visited.
        int nChild = viewGroup.getChildCount();
        for (int i = 0; i < nChild; i++) {
            View view = viewGroup.getChildAt(i);
            // Each child is cleared before its own children, and the recursive call then empties
            // that child's list.
            unbindView(view);
            if (view instanceof ViewGroup) {
                unbindChildViews(((ViewGroup) view));
            }
        }
        try {
            viewGroup.removeAllViews();
        } catch (Exception e) {
        }

    }

    /** 참조를 해지를 위해 설정된 리스너 등은 모두 null로 설정하여 참조를 해지하는 역할 담당 **/
    public static void unbindView(View view) {
        // Each call has its own try, so a failure in one setter does not skip the rest.
        try {
            view.setOnClickListener(null);
        } catch (Exception e) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Exception e) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Exception e) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Exception e) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Exception e) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Exception e) {
        }

        try {
            view.setTouchDelegate(null);
        } catch (Exception e) {
        }

        Drawable d = view.getBackground();
        if (d != null) {
            try {
                d.setCallback(null);
            } catch (Exception e) {
            }
        }
        if (view instanceof ImageView) {
            ImageView imageView = ((ImageView) view);
            Drawable dd = imageView.getDrawable();
            if (dd != null) {
                dd.setCallback(null);
            }
            if (dd instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) dd).getBitmap();
                // Recycling frees the pixels at once; a bitmap shared with a view still on screen
                // would then fail to draw.
                bitmap.recycle();
            }
            imageView.setImageDrawable(null);
        } else if (view instanceof WebView) {

            // A destroyed WebView cannot be used again, so this branch is only for views being
            // discarded.
            view.destroyDrawingCache();
            ((WebView) view).destroy();
        }

        try {
            view.setBackgroundDrawable(null);
        } catch (Exception e) {
        }
        try {
            view.setAnimation(null);
        } catch (Exception e) {
        }
        try {
            view.setContentDescription(null);
        } catch (Exception e) {
        }

        try {
            view.setTag(null);
        } catch (Exception e) {
        }
    }

    /**
     * 외부 액티비티 혹은 프래그먼트에서 참조하는 경우
     * <p>
     * 발생하는 메모리 이슈를 해제하기 위한 메소드
     *
     * @param viewId activity에 등록되어 있는 리소스 아이디값.
     */
    public static void unbindReferences(Activity activity, int viewId) {
        try {
            // Any exception, including one from the lookup, is swallowed, and an id that is not
            // found does nothing.
            View view = activity.findViewById(viewId);
            if (view != null) {
                unbindView(view);
                if (view instanceof ViewGroup)
                    unbindChildViews((ViewGroup) view);
            }
        } catch (Exception e) {
        }
    }

    /**
     * view 단위로 자원 해제를 하기 위한 메소드
     *
     * @param view 자원 해제를 하고자 하는 대상 뷰
     */
    public static void unbindReferences(View view) {
        if (view == null) {
            return;
        }

        // The view itself is cleared first, then its descendants.
        try {
            unbindView(view);
            if (view instanceof ViewGroup) {
                unbindChildViews((ViewGroup) view);
            }
        } catch (Exception e) {
        }
    }
}
