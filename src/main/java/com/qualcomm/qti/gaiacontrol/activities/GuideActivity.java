/*
 * Runs a swipeable guide whose length and layouts depend on the stored "Select Device" value. Type
 * 1 gets 8 pages and any other value gets 9, and the indicator dots are set to the same count.
 * GuideAdapter creates a GuideFragment for each position. Each fragment inflates its layout from
 * the section number in its arguments together with a static deviceType. A page listener keeps the
 * indicator, currentPage and the skip button in step. The main screen is reached through skip,
 * through the ok button on the last page, or through a leftward drag of more than 50 pixels on the
 * last page, which onTouch detects.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.c_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.R;
import com.qualcomm.qti.gaiacontrol.ui.RZIndicatorView;

public class GuideActivity extends c_2 implements View.OnClickListener, View.OnTouchListener {

    private ViewPager pager;
    private RZIndicatorView indicator;
    private GuideAdapter pagerAdapter;
    /**
     * Holds -1 until the listener's c stores a position. Because onTouch compares it with the last
     * index, drags are ignored until then.
     */
    private int currentPage = -1;
    private TextView skipButton;
    /**
     * Defaults to 1 when the preference is absent, so a missing value selects the 8-page set.
     */
    private int deviceType;

    private void initSkipButton() {
        skipButton = findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_skip) {
            startActivity(new Intent(this, MelomaniaMainActivity.class));
            finish();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initSkipButton();

        SharedPreferences prefs = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        deviceType = prefs.getInt("Select Device", 1);

        pagerAdapter = new GuideAdapter(z());
        pager = findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);

        // onTouch always returns false, so the pager still receives every event and swiping
        // between pages keeps working.
        pager.setOnTouchListener(this);

        // a repaints the pager background white on every call. c moves the indicator, records the
        // page and updates the skip button.
        pager.b(new ViewPager.j() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                pager.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void b(int position) {

            }

            @Override
            public void c(int position) {
                // indicator is assigned later in onCreate, after this listener is registered. c
                // therefore relies on onCreate having finished before it is first called.
                indicator.setCurrentIndicator(position, false);
                currentPage = position;
                // Only page index 2 hides and disables skip, and every other page, including the
                // last, restores it. Example: moving from page 1 to page 2 sets alpha 0, and
                // moving on to page 3 sets alpha 1 again.
                if (position == 2) {
                    skipButton.setAlpha(0.0f);
                    skipButton.setEnabled(false);
                } else {
                    skipButton.setAlpha(1.0f);
                    skipButton.setEnabled(true);
                }
            }
        });

        indicator = findViewById(R.id.mRZIndicatorView);
        // This must match GuideAdapter.c, which applies the same rule of 8 for type 1 and 9
        // otherwise. If the two differ, the dots and pages fall out of step.
        indicator.setIndiCount(deviceType == 1 ? 8 : 9);
        indicator.setIndicatorColor(Color.BLACK);
        indicator.setCurrentIndicator(0, true);
    }

    boolean finished = false;

    /**
     * touchStartX is the X of the latest ACTION_DOWN, in pixels relative to the pager.
     * touchCurrentX is the X of the latest MOVE.
     */
    float touchStartX = 0f;
    float touchCurrentX = 0f;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = motionEvent.getX();
                motionEvent.getY();
                break;
        }
        // A single event carries one action, so at most one of the two switches acts on it.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchCurrentX = motionEvent.getX();
                motionEvent.getY();
                // The finished flag ensures a long drag launches the main screen once even though
                // MOVE events keep arriving.
                // Only on the last page.
                if (currentPage == pagerAdapter.c() - 1 && !finished) {
                    // A start-minus-current value above 50 means the finger moved more than 50
                    // pixels to the left. Example: down at 300 and move to 240 gives 60, which
                    // launches the main screen. Moving to 260 gives 40, which does nothing.
                    if (touchStartX - touchCurrentX > 50) {
                        finished = true;
                        startActivity(new Intent(this, MelomaniaMainActivity.class));
                        finish();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * As an inner class, it reads the activity's deviceType at call time, so the count and the
     * fragments follow the value onCreate loaded.
     */
    public class GuideAdapter extends q {

        public GuideAdapter(m fm) {
            super(fm);
        }

        @Override
        public Fragment m(int position) {
            return GuideFragment.newInstance(position, deviceType);
        }

        @Override
        public int c() {
            return deviceType == 1 ? 8 : 9;
        }
    }

    public static class GuideFragment extends Fragment {

        /**
         * Being static, this field is shared by every GuideFragment and holds the type from the
         * most recent newInstance call. onCreateView reads it instead of an argument, so the
         * arguments carry only section_number.
         */
        private static int deviceType;

        public static GuideFragment newInstance(int sectionNumber, int type) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            deviceType = type;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Sections 0 to 6 inflate the m1 or touch layout numbered one higher. Example: section
            // 3 with type 2 inflates fragment_touch_guide4. Section 7 is the final page with an ok
            // button for type 1 and a plain page otherwise. Any other section number throws
            // IllegalStateException.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    return inflater
                            .inflate(deviceType == 1 ? R.layout.fragment_m1_guide1 : R.layout.fragment_touch_guide1,
                                    container, false);
                case 1:
                    return inflater
                            .inflate(deviceType == 1 ? R.layout.fragment_m1_guide2 : R.layout.fragment_touch_guide2,
                                    container, false);
                case 2:
                    return inflater
                            .inflate(deviceType == 1 ? R.layout.fragment_m1_guide3 : R.layout.fragment_touch_guide3,
                                    container, false);
                case 3:
                    return inflater
                            .inflate(deviceType == 1 ? R.layout.fragment_m1_guide4 : R.layout.fragment_touch_guide4,
                                    container, false);
                case 4:
                    return inflater
                            .inflate(deviceType == 1 ? R.layout.fragment_m1_guide5 : R.layout.fragment_touch_guide5,
                                    container, false);
                case 5:
                    return inflater
                            .inflate(deviceType == 1 ? R.layout.fragment_m1_guide6 : R.layout.fragment_touch_guide6,
                                    container, false);
                case 6:
                    return inflater
                            .inflate(deviceType == 1 ? R.layout.fragment_m1_guide7 : R.layout.fragment_touch_guide7,
                                    container, false);
                case 7:
                    if (deviceType == 1) {
                        View v = inflater.inflate(R.layout.fragment_m1_guide8, container,
                                false);
                        View okGotit = v.findViewById(R.id.ll_bt_ok_got);
                        // The ok button starts the main screen from the host activity and then
                        // finishes that activity, ending the guide.
                        okGotit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(getActivity(), MelomaniaMainActivity.class));
                                getActivity().finish();
                            }
                        });
                        return v;
                    }
                    return inflater
                            .inflate(R.layout.fragment_touch_guide8,
                                    container, false);
                case 8:
                    // Reached only in the 9-page set, because for type 1 the adapter reports 8
                    // pages and never asks for position 8.
                    View v = inflater.inflate(R.layout.fragment_touch_guide9, container,
                            false);
                    View okGotit = v.findViewById(R.id.ll_bt_ok_got);
                    okGotit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), MelomaniaMainActivity.class));
                            getActivity().finish();
                        }
                    });
                    return v;
                default:
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt("section_number"));
            }
        }
    }
}
