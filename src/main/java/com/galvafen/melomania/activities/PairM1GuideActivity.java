/*
 * Walks the user through pairing an M1 device in six pager pages, with an indicator that follows
 * the selected page. Each creation of the activity stores "isReadPairGuide" as true, so opening
 * the guide counts as having read it. PairM1PagerAdapter creates one PairM1GuideFragment per
 * position, and the last page's done button opens SearchingActivity and closes the guide.
 */
package com.galvafen.melomania.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.RZIndicatorView;

public class PairM1GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private PairM1PagerAdapter adapter;
    private ViewPager pager;
    private RZIndicatorView indicator;

    private int selectedDevice;
    /**
     * Writes to the same preferences file the other screens read "Select Device" from; apply()
     * saves in the background without blocking onCreate.
     */
    private void markPairGuideRead() {
        SharedPreferences preferences = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isReadPairGuide", true);
        editor.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                startActivity(new Intent(PairM1GuideActivity.this, MelomaniaMainActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pair_m1_guide);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Defaults to 1 when no device is stored.
        selectedDevice = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).getInt("Select Device", 1);

        // Create the adapter that will return a fragment for each page.
        adapter = new PairM1PagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        pager = findViewById(R.id.container);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback, so the background is white from the first swipe
                // on.
                pager.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator on the selected page; indices run from 0 to 5.
                indicator.setCurrentPosition(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must equal PairM1PagerAdapter.getCount (6), or the dots and the pages would disagree.
        int indiCount = 6;

        indicator = findViewById(R.id.mRZIndicatorView);
        indicator.setIndiCount(indiCount);
        indicator.setIndicatorColor(Color.BLACK);
        indicator.setCurrentPosition(0, true);

        // Runs at the end of each onCreate, including recreation after a rotation or process
        // restart.
        markPairGuideRead();
    }

    /**
     * Inflates one of six fixed pairing layouts by section number; only the sixth page adds
     * behaviour.
     */
    public static class PairM1GuideFragment extends Fragment {

        public PairM1GuideFragment() {

        }

        /**
         * Only the section number goes into the arguments, and the layout depends on nothing else.
         */
        public static PairM1GuideFragment newInstance(int sectionNumber, int deviceType) {
            PairM1GuideFragment fragment = new PairM1GuideFragment();

            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = null;
            // Reads from the arguments, so the right page is rebuilt after the fragment is
            // recreated.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide1, container, false);
                    break;
                case 1:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide2, container, false);
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide3, container, false);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide4, container, false);
                    break;
                case 4:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide5, container, false);
                    break;
                // Index 5 is the last page: its done button moves on to searching for the paired
                // device and removes the guide from the back stack.
                case 5:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide6, container, false);
                    View tv_ok_got = rootView.findViewById(R.id.ll_bt_done );
                    tv_ok_got.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startActivity(new Intent(getActivity(), SearchingActivity.class));
                            getActivity().finish();
                        }

                    });
                    break;
                // Any index other than 0 to 5 fails here instead of returning a null view.
                default:
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt("section_number"));
            }
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class PairM1PagerAdapter extends FragmentPagerAdapter {

        public PairM1PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PairM1GuideFragment.newInstance(position, selectedDevice);
        }

        /**
         * Fixed at six pages, so indices 0 to 5 match the cases in onCreateView.
         */
        @Override
        public int getCount() {
            return 6;
        }
    }
}
