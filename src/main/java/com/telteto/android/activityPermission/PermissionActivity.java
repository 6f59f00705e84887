/*
 * Runs a two-page permission flow in a ViewPager and ends the activity with a result code. Each
 * page fragment calls nextPage with its own code, which either moves the pager to the next page or
 * finishes with RESULT_OK, while Back finishes with RESULT_CANCELED. The pager's page-change
 * listener routes through selectPageIndicator to updateIndicators, so the two indicator images
 * follow the selected page. onCreate must bind the views before setupViewPager, which uses pager.
 */
package com.telteto.android.activityPermission;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telteto.android.R;

public class PermissionActivity extends FragmentActivity {

    /**
     * Pager positions of the two pages, shared by the adapter, setCurrentItem and
     * updateIndicators.
     */
    public static final int ViewPagerPageNumber_UsingApp_Fragment = 0;
    public static final int ViewPagerPageNumber_Push_Fragment     = 1;

    /**
     * Caller codes passed to nextPage; they are separate from pager positions, and each maps to
     * the step that follows that page.
     */
    public static final int PermissionUsingApp_Fragment = 10002;
    public static final int PermissionPush_Fragment     = 10003;

    public SwipeControlViewPager pager;
    public ImageView indicatorLeft;
    public ImageView indicatorRight;

    /**
     * The app-use code moves the pager to the push page, the push code ends the flow with
     * RESULT_OK, and any other value is ignored.
     */
    public void nextPage(int position){
        switch(position){
            case PermissionUsingApp_Fragment:
                pager.setCurrentItem(ViewPagerPageNumber_Push_Fragment);
                break;

            case PermissionPush_Fragment:
                finishWithResult(RESULT_OK);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The super call is skipped, so Back on either page reports RESULT_CANCELED with the same
        // fade transition.
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        bindViews();
        setupViewPager();
    }

    public final void finishWithResult(int resultCode){
        setResult(resultCode);
        finish();
        // Called after finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.load_fade_in, R.anim.load_fade_out);
    }

    public final void bindViews() {
        pager = (SwipeControlViewPager) findViewById(R.id.agree_view_fragment);
        indicatorLeft = (ImageView) findViewById(R.id.indicator_left);
        indicatorRight = (ImageView) findViewById(R.id.indicator_right);
    }

    public final void updateIndicators(int position){
        // Each indicator is green only while its own page is selected; a position other than 0 or
        // 1 leaves both white.
        indicatorLeft.setImageResource( position == ViewPagerPageNumber_UsingApp_Fragment ? R.drawable.pop_info_green : R.drawable.pop_info_white);
        indicatorRight.setImageResource( position == ViewPagerPageNumber_Push_Fragment ? R.drawable.pop_info_green : R.drawable.pop_info_white);
    }

    public final void setupViewPager() {
        // Pages change through nextPage calling setCurrentItem; the custom pager's own paging flag
        // is switched off here.
        pager.setPagingEnabled(false);
        pager.setAdapter(new PermissionPagerAdapter(getSupportFragmentManager()));
        // Set before the listener is added, so this first selection does not pass through
        // updateIndicators.
        pager.setCurrentItem(ViewPagerPageNumber_UsingApp_Fragment);
        // With only two pages, a limit of 2 keeps both fragments alive while the other is shown.
        pager.setOffscreenPageLimit(2);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()

        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                selectPageIndicator(PermissionActivity.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    public static void selectPageIndicator(PermissionActivity activity, int position){
        activity.updateIndicators(position);
    }

    public class PermissionPagerAdapter extends FragmentStatePagerAdapter
    {
        public PermissionPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // getCount returns 2, so the pager asks only for positions 0 and 1 and the null
            // default is not reached.
            switch(position){
                case ViewPagerPageNumber_UsingApp_Fragment:
                    return new PermissionUsingAppFragment();

                case ViewPagerPageNumber_Push_Fragment:
                    return new PermissionPushFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount()
        {
            return 2;
        }
    }
}
