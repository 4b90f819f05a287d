/*
 * Pages through 9 touch-control guide screens, with a dot indicator kept in step. On the first
 * view creation it reads the starting page ("clickPosition") and the "Select Device" value from
 * "GaiaControlPreferences". Each onResume attaches a new adapter, jumps to that page and syncs the
 * indicator. Each page inflates its own layout and wires its back view to
 * TouchUserGuideListFragment.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.RZIndicatorView;

public class TouchGuidePagerFragment extends Fragment {

    private ViewPager pager;
    private TouchGuideAdapter adapter;
    private RZIndicatorView indicator;

    /**
     * Because the view is cached, the preferences are read once per instance; a later change to
     * clickPosition is not picked up by this instance.
     */
    public View rootView = null;

    /**
     * Stays 1 when the key is missing, so the pager then opens on its second page.
     */
    private int clickPosition = 1;
    /**
     * Static, so one value is shared by every instance; it is true only when "Select Device"
     * equals 2.
     */
    private static boolean deviceSelected = false;

    private void bindViews(View view) {
        pager = view.findViewById(R.id.container);
        indicator = view.findViewById(R.id.mRZIndicatorView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(com.galvafen.melomania.R.layout.fragment_userguide_6, container, false);
            bindViews(rootView);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
            int selectDevice = sharedPreferences.getInt("Select Device", 1);
            deviceSelected = (selectDevice == 2);
            clickPosition = sharedPreferences.getInt("clickPosition", 1);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. A fresh adapter plus setCurrentItem puts the pager back on
        // clickPosition, so the page reached before a pause is not kept.
        adapter = new TouchGuideAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // ViewPager clamps the index to the range from 0 to 8. A stored 12, for example, opens
        // page 8.
        pager.setCurrentItem(clickPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll step, so the dark background is already set by the first
                // swipe.
                pager.setBackgroundColor(0xff1a1a1a);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Follows page changes without animation; only the first position below is
                // animated.
                indicator.setCurrentPosition(position, false);
            }

        });
        // Must match the count returned by TouchGuideAdapter.getCount(), or dots and pages fall out of
        // step.
        indicator.setIndiCount(9);
        indicator.setIndicatorColor(0xFF000000);
        indicator.setCurrentPosition(clickPosition, true);
    }

    public class TouchGuideAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TouchGuideAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets its own page fragment. FragmentPagerAdapter keeps the ones it
            // creates in the child fragment manager.
            return TouchGuidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Show 9 total pages.
            return 9;
        }
    }

    /**
     * Static with a no-argument constructor, so the system can recreate it and read section_number
     * from its arguments.
     */
    public static class TouchGuidePageFragment extends Fragment {

        public static TouchGuidePageFragment newInstance(int sectionNumber) {
            TouchGuidePageFragment fragment = new TouchGuidePageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = null;

            // Any number outside 0 to 8 ends in the default case, which throws.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide1, container, false);
                    break;
                case 1:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide2, container, false);
                    break;
                case 2:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide3, container, false);
                    break;
                case 3:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide4, container, false);
                    break;
                case 4:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide5, container, false);
                    break;
                case 5:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide6, container, false);
                    break;
                case 6:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide7, container, false);
                    break;
                case 7:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide8, container, false);
                    break;
                case 8:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_guide9, container, false);
                    // The last page hides ll_bt_ok_got. INVISIBLE keeps the space it takes, so the
                    // layout does not shift.
                    v.findViewById(R.id.ll_bt_ok_got).setVisibility(View.INVISIBLE);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt("section_number"));
            }
            // Every case assigns v and the default case throws, so this check always passes.
            if (v != null) {
                // Gets a fresh transaction and a new list fragment, so the back view on any page
                // returns to the touch guide list.
                EarphoneUtils.bindBackButtonNavigation(getActivity().getSupportFragmentManager().beginTransaction(), v, new TouchUserGuideListFragment());
            }
            return v;
        }
    }

}
