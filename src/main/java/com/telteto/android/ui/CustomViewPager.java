package com.telteto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 내부에 포함된 다른 ViewPager 가 먼저 스크롤되도록 처리하는 뷰페이저.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reporting an inner pager as scrollable makes the inner pager take horizontal drags before
     * this one pages.
     */
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // 자신이 아닌 ViewPager 는 항상 스크롤 가능한 것으로 본다.
        if (v != this && v instanceof ViewPager) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

}
