/*
 * A permission row that inflates a fixed layout with an icon, title, subtitle and divider, then
 * fills them from XML attributes. Every constructor inflates first and applies attributes second,
 * because applyAttributes writes into the child views that initViews looks up. The child views are
 * public fields, so callers can change them after construction.
 */
package com.telteto.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteto.android.R;

public class AppPermissionView extends RelativeLayout {

    public ImageView iconImageView;
    public TextView titleTextView;
    public TextView subTitleTextView;
    public View dividerView;

    /**
     * The shorter constructors chain down to the three-argument one, passing null attributes and a
     * default style attribute of 0.
     */
    public AppPermissionView(Context context) {
        this(context, null);
    }

    public AppPermissionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppPermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyAttributes(context, attrs);
    }

    /**
     * This is the four-argument form for API 21 and above, which takes the same two steps after
     * super.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppPermissionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        applyAttributes(context, attrs);
    }

    public final void initViews() {
        // Because the layout is attached to this view, the returned view is this view, and the
        // lookups search its new children.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_app_permission_view, this, true);
        iconImageView = view.findViewById(R.id.permissionIconImageView);
        titleTextView = view.findViewById(R.id.permissionTitleTextView);
        subTitleTextView = view.findViewById(R.id.permissionSubTitleTextView);
        dividerView = view.findViewById(R.id.permissionDividerView);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        // With no attribute set, as from the one-argument constructor, the children keep whatever
        // the layout file gives them.
        if (attrs == null)
            return;

        // AppPermissionView styleable 인덱스: 0 하단 구분선, 1 아이콘, 2 부제목, 3 제목
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AppPermissionView);
        Drawable icon = attributes.getDrawable(R.styleable.AppPermissionView_permissionIcon);
        String title = attributes.getString(R.styleable.AppPermissionView_permissionTitle);
        String subTitle = attributes.getString(R.styleable.AppPermissionView_permissionSubTitle);
        boolean drawBottomDivider = attributes.getBoolean(R.styleable.AppPermissionView_permissionBottomDivider, false);
        // The array is recycled once every value has been copied out, and before any of them is
        // used.
        attributes.recycle();

        // The icon is replaced only when one is given. Title and subtitle are always set, so a
        // missing attribute clears any text the layout had.
        if (icon != null)
            iconImageView.setImageDrawable(icon);
        titleTextView.setText(title);
        subTitleTextView.setText(subTitle);
        // The divider defaults to false, which makes it GONE.
        dividerView.setVisibility(drawBottomDivider ? VISIBLE : GONE);
    }

}
