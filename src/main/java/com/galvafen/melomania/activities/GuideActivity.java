/*
 * Runs a swipeable onboarding guide whose pages depend on the "Select Device" preference: 8 pages
 * when it is 1, otherwise 9. SectionsPagerAdapter builds each page as an OnboardingFragment from
 * its position and the device value, and the fragment inflates the matching layout and logs a page
 * view. The page-change listener keeps the indicator and the skip button in step with the current
 * page. The guide exits to MelomaniaMainActivity in one of three ways: the skip button, a left
 * swipe on the last page seen through onTouch, or the button on the last page's layout.
 */
package com.galvafen.melomania.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.RZIndicatorView;
import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventLogger;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Its getCount decides the last page index used by the swipe-to-finish check in onTouch.
     */
    private SectionsPagerAdapter adapter;
    private RZIndicatorView indicator;
    private ViewPager pager;
    private TextView skipView;

    /**
     * Pixel coordinates within the pager from the latest ACTION_DOWN and ACTION_MOVE; only the X
     * values drive the swipe decision.
     */
    float touchDownX = 0, touchMoveX = 0;
    float touchDownY = 0, touchMoveY = 0;

    /**
     * Defaults to 1 when nothing is stored, which gives the 8-page M1 variant.
     */
    private int selectedDevice;
    /**
     * Stays -1 until the first page change, so the swipe-to-finish check cannot match before the
     * user has moved through the pages.
     */
    private int currentPage = -1;

    /**
     * Set once a swipe has started MelomaniaMainActivity, so later MOVE events of the same gesture
     * do nothing.
     */
    boolean finishTriggered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The page-change listener below uses skipView, so it is looked up before the pager is
        // wired.
        initSkipButton();

        // selected device type from the preferences
        selectedDevice = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).getInt("Select Device", 1);

        // Create the adapter that will return a fragment for each page.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        pager = findViewById(R.id.container);
        pager.setAdapter(adapter);
        // onTouch returns false, so the pager still receives the events and swipes as usual.
        pager.setOnTouchListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pager.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPosition(position, false);
                currentPage = position;

                // On the third page (index 2) the skip button becomes fully transparent and
                // disabled; it keeps its space, but taps are ignored. Every other page restores
                // it.
                if(position == 2){
                    skipView.setAlpha(0);
                    skipView.setEnabled(false);
                } else {
                    skipView.setAlpha(1);
                    skipView.setEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must match SectionsPagerAdapter.getCount: 8 dots for device 1, otherwise 9.
        int indiCount = 9;
        if(selectedDevice == 1)
            indiCount = 8;
        indicator = findViewById(R.id.mRZIndicatorView);
        indicator.setIndiCount(indiCount);
        indicator.setIndicatorColor(Color.BLACK);
        indicator.setCurrentPosition(0, true);
    }

    private void initSkipButton() {
        skipView = findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Skip ends the guide at once from any page where the button is enabled.
        switch(view.getId()){
            case R.id.tv_skip:
                startActivity(new Intent(GuideActivity.this, MelomaniaMainActivity.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)//get x,y when down
        {
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)//get x,y when moving
        {
            touchMoveX = motionEvent.getX();
            touchMoveY = motionEvent.getY();

            // Swipes more than 50 px to the left finish the guide on its last page.
            // finishTriggered stops repeated MOVE events from starting the activity twice.
            if(currentPage == adapter.getCount() - 1 && !finishTriggered && touchDownX - touchMoveX > 50){
                // Example: on the last page (index 7 for device 1), a press at x=400 followed by a
                // move to x=340 gives 60 > 50, so the guide finishes. A move to x=360 gives only
                // 40 and does nothing.
                finishTriggered = true;

                startActivity(new Intent(GuideActivity.this, MelomaniaMainActivity.class));
                finish();
            }
        }

        // Never consumes the event, so the ViewPager always handles the gesture as well.
        return false;
    }

    /**
     * Builds one guide page from its arguments: section_number picks the page and device_type
     * picks the M1 layout (type 1) or the touch layout. Each onCreateView logs a page view, and
     * the final page of each variant wires its button to log completion and open the main screen.
     */
    public static class OnboardingFragment extends Fragment {

        /**
         * Set in onCreate, which the fragment lifecycle runs before onCreateView, where the
         * tracking calls use it.
         */
        private FirebaseAnalytics analytics;

        /**
         * Read from the arguments bundle, so a fragment recreated from saved state keeps it.
         */
        private int deviceType;

        /**
         * Logs the "Finished_onboarding" event; called only from the final page's button.
         */
        private void trackOnboardingFinished(){
            EventLogger.logEvent("Finished_onboarding", analytics);
        }

        /**
         * Records a screen name such as "m1_page_3" or "touch_page_9" through EventLogger.
         */
        private void trackPageView(String screenName){
            EventLogger.logNextOnboardingScreen(screenName, analytics);
        }

        /**
         * The framework recreates fragments through this public no-argument constructor, which is
         * why all input goes through the arguments bundle.
         */
        public OnboardingFragment() {

        }

        /**
         * Stores the page index and device type in the arguments instead of fields, so both
         * survive recreation.
         */
        public static OnboardingFragment newInstance(int sectionNumber, int currentDeviceType) {
            OnboardingFragment fragment = new OnboardingFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            args.putInt("device_type", currentDeviceType);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = null;

            int currentPage = getArguments().getInt("section_number");
            deviceType = getArguments().getInt("device_type");

            // Page indices 0 to 7 each choose the M1 or touch layout. FragmentPagerAdapter may
            // rebuild the view of a page after it scrolls off screen, which logs that page view
            // again.
            switch (currentPage){
                case 0:
                    if(deviceType == 1) {
                        trackPageView("m1_page_1");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide1, container, false);
                    }else {
                        trackPageView("touch_page_1");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide1, container, false);
                    }
                    break;
                case 1:
                    if(deviceType == 1) {

                        trackPageView("m1_page_2");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide2, container, false);
                    }else {
                        trackPageView("touch_page_2");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide2, container, false);
                    }
                    break;
                case 2:
                    if(deviceType == 1) {
                        trackPageView("m1_page_3");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide3, container, false);
                    }else {
                        trackPageView("touch_page_3");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide3, container, false);
                    }
                    break;
                case 3:
                    if(deviceType == 1) {
                        trackPageView("m1_page_4");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide4, container, false);
                    }else {
                        trackPageView("touch_page_4");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide4, container, false);
                    }
                    break;
                case 4:
                    if(deviceType == 1) {
                        trackPageView("m1_page_5");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide5, container, false);
                    }else {
                        trackPageView("touch_page_5");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide5, container, false);
                    }
                    break;
                case 5:
                    if(deviceType == 1) {
                        trackPageView("m1_page_6");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide6, container, false);
                    }else {
                        trackPageView("touch_page_6");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide6, container, false);
                    }
                    break;
                case 6:
                    if(deviceType == 1) {
                        trackPageView("m1_page_7");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide7, container, false);
                    }else {
                        trackPageView("touch_page_7");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide7, container, false);
                    }
                    break;

                // Index 7 is the last page for device 1 (count 8), so only the M1 layout gets the
                // finish button here; for other devices it is page 8 of 9.
                case 7:
                    if(deviceType == 1) {
                        trackPageView("m1_page_8");

                        rootView = inflater.inflate(R.layout.fragment_m1_guide8, container, false);
                        View tv_ok_got = rootView.findViewById(R.id.ll_bt_ok_got);
                        tv_ok_got.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trackOnboardingFinished();
                                startActivity(new Intent(getActivity(), MelomaniaMainActivity.class));
                                getActivity().finish();
                            }

                        });
                    }else {
                        trackPageView("touch_page_8");

                        rootView = inflater.inflate(R.layout.fragment_touch_guide8, container, false);
                    }

                    break;

                // Reached only when the count is 9, that is for devices other than 1, so there is
                // no device check and the touch layout is always used.
                case 8:
                    trackPageView("touch_page_9");

                    rootView = inflater.inflate(R.layout.fragment_touch_guide9, container, false);
                    View tv_ok_got = rootView.findViewById(R.id.ll_bt_ok_got);
                    tv_ok_got.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackOnboardingFinished();
                            startActivity(new Intent(getActivity(), MelomaniaMainActivity.class));
                            getActivity().finish();
                        }
                    });

                    break;
                // Any index outside 0 to 8 fails here instead of returning a null view.
                default:
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt("section_number"));
            }
            return rootView;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requireContext throws if the fragment is not attached; at onCreate it always is.
            analytics = FirebaseAnalytics.getInstance(requireContext());
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragment manager keeps the created pages, so getItem runs only for pages it does not
         * hold yet.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Passes the activity's current selectedDevice, so each page and the page count agree on
         * the variant.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return OnboardingFragment.newInstance(position, selectedDevice);
        }

        @Override
        public int getCount() {
            // Device 1 has pages 0 to 7 and other devices have pages 0 to 8, matching the cases in
            // onCreateView.
            if(selectedDevice == 1)
                return 8;
            else
                return 9;
        }
    }
}
