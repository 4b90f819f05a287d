/*
 * Shows a six-page swipeable pairing guide that opens on the page stored under "clickPosition". It
 * follows the same flow as the eight-page guide: the layout is inflated, bound and its preferences
 * read once per instance. Each resume then installs a new adapter, jumps to the stored page and
 * keeps the indicator in step. Pages are PairGuidePageFragments built from their index, and each
 * page's back control returns to a new UserPairGuideFragment.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.RZIndicatorView;

public class M1PairGuidePagerFragment extends Fragment {
    /**
     * Holds the inflated layout for the life of this instance, so later onCreateView calls return
     * it without reading the preferences again.
     */
    public View rootView = null;
    private ViewPager pager;
    private PairGuidePagerAdapter pagerAdapter;
    private RZIndicatorView indicator;
    private static boolean selectedDeviceIsTwo;
    /**
     * Defaults to 1 when "clickPosition" is missing. With six pages, a stored value of 6 or more
     * points past the last page index of 5.
     */
    private int clickPosition=1;

    private void bindViews(View rootView) {
        pager = rootView.findViewById(R.id.container);

        indicator = rootView.findViewById(R.id.mRZIndicatorView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_userguide_7, container, false);
            bindViews(rootView);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("GaiaControlPreferences",0);
            int device = sharedPreferences.getInt("Select Device",1);
            selectedDeviceIsTwo = device == 2;
            // The same "clickPosition" key is also used by the eight-page guide, so whichever
            // screen wrote it last decides the starting page here.
            clickPosition = sharedPreferences.getInt("clickPosition",1);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on each resume through the child fragment manager, so the page
        // fragments are scoped to this fragment.
        pagerAdapter = new PairGuidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Comes after setAdapter, because the pager needs the adapter's count before it accepts a
        // current item.
        pager.setCurrentItem(clickPosition);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager background is forced to a fixed opaque colour on each scroll step.
                pager.setBackgroundColor(0xFF1A1A1A);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the indicator dot to each page the user swipes to.
                indicator.setCurrentPosition(position, false);

            }
        });
        // Must match the adapter's getCount() of 6.
        indicator.setIndiCount(6);
        indicator.setIndicatorColor(0xFF000000);
        // Starts the indicator on the same stored page the pager jumped to.
        indicator.setCurrentPosition(clickPosition,true);
    }

    public class PairGuidePagerAdapter extends FragmentPagerAdapter {

        public PairGuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The adapter asks only for positions below 6, so the page switch sees 0 to 5.
            return PairGuidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 6;
        }

    }

    /**
     * Static, so the framework can re-create it without an outer instance. The page index is kept
     * in the arguments Bundle.
     */
    public static class PairGuidePageFragment extends Fragment {

        public static PairGuidePageFragment newInstance(int position) {
            PairGuidePageFragment fragment = new PairGuidePageFragment();

            Bundle args = new Bundle();
            // Must match the key read in onCreateView.
            args.putInt("section_number", position);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = null;

            // Position n inflates pairing layout n+1. For example, 0 inflates
            // fragment_pair_m1_guide1 and 5 inflates fragment_pair_m1_guide6.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide1, container, false);
                    // The first page hides tv_swipe with INVISIBLE, so its space is kept.
                    rootView.findViewById(R.id.tv_swipe).setVisibility(View.INVISIBLE);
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

                case 5:
                    rootView = inflater.inflate(R.layout.fragment_pair_m1_guide6, container, false);
                    // The last page hides ll_bt_done in the same way, keeping its layout space.
                    rootView.findViewById(R.id.ll_bt_done).setVisibility(View.INVISIBLE);
                    break;

                default:
                    // Reached only if getCount() grows beyond the cases handled here.
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt("section_number"));
            }

            // Each page's back action uses a new transaction to show a fresh
            // UserPairGuideFragment.
            if (rootView != null)
                EarphoneUtils.bindBackButtonNavigation(
                        getActivity().getSupportFragmentManager().beginTransaction(),
                        rootView,
                        new UserPairGuideFragment()
                );

            return rootView;
        }
    }
}
