/*
 * Shows a fixed six-page pairing guide in a pager, with a matching six-dot indicator. During
 * onCreate it records "isReadPairGuide" = true in "GaiaControlPreferences". PairGuideAdapter
 * creates a PairGuideFragment for each position, and each fragment inflates the layout for its
 * section number. Only the sixth page has a done button, which opens SearchingActivity and
 * finishes the guide. Unlike GuideActivity, the page layouts here do not depend on the stored
 * device type.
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
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.c_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.R;
import com.qualcomm.qti.gaiacontrol.ui.RZIndicatorView;

public class PairM1GuideActivity extends c_2 implements View.OnClickListener {

    private ViewPager pager;
    private RZIndicatorView indicator;
    private PairGuideAdapter pagerAdapter;
    private int deviceType;

    /**
     * apply writes to disk asynchronously, but it updates the in-memory preferences immediately.
     * Later reads in the same process therefore see true.
     */
    private void markPairGuideRead() {
        SharedPreferences prefs = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isReadPairGuide", true);
        editor.apply();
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
        setContentView(R.layout.activity_pair_m1_guide);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences prefs = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        // Defaults to 1 when the preference has never been written.
        deviceType = prefs.getInt("Select Device", 1);
        pagerAdapter = new PairGuideAdapter(z());
        pager = findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);
        // a repaints the pager background white on every call. c moves the indicator to the
        // selected position.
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
                // indicator is assigned further down in onCreate, so this callback relies on
                // onCreate having finished before c runs.
                indicator.setCurrentIndicator(position, false);
            }
        });

        indicator = findViewById(R.id.mRZIndicatorView);
        // Six dots match PairGuideAdapter.c, which always returns 6. Changing either one means
        // changing the other.
        indicator.setIndiCount(6);
        indicator.setIndicatorColor(Color.BLACK);
        indicator.setCurrentIndicator(0, true);

        // Runs on every creation, so simply opening the guide marks it as read, before any page is
        // viewed. Nothing here clears the flag.
        markPairGuideRead();
    }


    public class PairGuideAdapter extends q {

        public PairGuideAdapter(m fm) {
            super(fm);
        }

        @Override
        public Fragment m(int position) {
            return PairGuideFragment.newInstance(position, deviceType);
        }

        @Override
        public int c() {
            return 6;
        }
    }

    public static class PairGuideFragment extends Fragment {

        /**
         * Only the section number goes into the argument bundle. The argument bundle is kept when
         * the fragment is recreated, so each page keeps its section.
         */
        public static PairGuideFragment newInstance(int sectionNumber, int deviceType) {
            PairGuideFragment fragment = new PairGuideFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v;
            // Sections 0 to 4 inflate fragment_pair_m1_guide1 to guide5. Section 5, the last of
            // the six pages, also wires the done button. Any other number throws
            // IllegalStateException, which the adapter's count of 6 keeps from happening.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    return inflater
                            .inflate(R.layout.fragment_pair_m1_guide1,
                                    container, false);
                case 1:
                    return inflater
                            .inflate(R.layout.fragment_pair_m1_guide2,
                                    container, false);
                case 2:
                    return inflater
                            .inflate(R.layout.fragment_pair_m1_guide3,
                                    container, false);
                case 3:
                    return inflater
                            .inflate(R.layout.fragment_pair_m1_guide4,
                                    container, false);
                case 4:
                    return inflater
                            .inflate(R.layout.fragment_pair_m1_guide5,
                                    container, false);
                case 5:

                    v = inflater.inflate(R.layout.fragment_pair_m1_guide6, container,
                            false);
                    View done = v.findViewById(R.id.ll_bt_done);
                    // done starts SearchingActivity from the host activity and then finishes that
                    // activity, so the guide does not stay on the back stack.
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), SearchingActivity.class));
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
