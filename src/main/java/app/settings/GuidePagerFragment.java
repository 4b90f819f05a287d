/*
 * Shows an eight-page swipeable guide that opens on the page stored under "clickPosition" when a
 * guide list item is tapped. onCreateView inflates the layout, binds the views and reads the
 * preferences only once per instance. onResume then builds a fresh adapter, jumps to the stored
 * page and keeps the dot indicator in step with the page the user lands on. Each page is a
 * GuidePageFragment built from its index alone, and each page's back control returns to a new
 * UserGuideFragment.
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

public class GuidePagerFragment extends Fragment {
    /**
     * Kept across view re-creations of this instance, so the inflate, the view lookups and the
     * preference reads in onCreateView run only on its first call.
     */
    public View rootView = null;
    private ViewPager pager;
    private GuidePagerAdapter pagerAdapter;
    private RZIndicatorView indicator;
    private static boolean selectedDeviceIsTwo;
    /**
     * Defaults to 1, the second page, when "clickPosition" was never stored. It is read only once,
     * so a later change to the preference needs a new fragment instance.
     */
    private int clickPosition=1;

    private void bindViews(View rootView) {
        pager = rootView.findViewById(R.id.container);

        indicator = rootView.findViewById(R.id.mRZIndicatorView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_userguide_6, container, false);
            bindViews(rootView);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("GaiaControlPreferences",0);
            int device = sharedPreferences.getInt("Select Device", 1);
            selectedDeviceIsTwo = (device == 2);
            // Reading the stored page here pairs with UserGuideFragment.onItemClick, which commits
            // the tapped position just before it creates this fragment.
            clickPosition = sharedPreferences.getInt("clickPosition",1);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is made on each resume. It uses the child fragment manager, so the page
        // fragments belong to this fragment and not to the activity.
        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Runs after setAdapter, because ViewPager needs the adapter's count to accept the index.
        // For example, a stored value of 3 opens the fourth page.
        pager.setCurrentItem(clickPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Sets the pager background to a fixed opaque colour on every scroll step,
                // replacing whatever the layout set.
                pager.setBackgroundColor(0xFF1A1A1A);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator dot on the page the user swipes to, after the initial
                // position has been set below.
                indicator.setCurrentPosition(position, false);
            }
        });
        // The count of 8 must match the adapter's getCount(). Otherwise clickPosition or a swipe can
        // point past the indicator.
        indicator.setIndiCount(8);
        indicator.setIndicatorColor(0xFF000000);
        // Uses the same stored position as setCurrentItem, so the indicator starts on the page the
        // pager opened at.
        indicator.setCurrentPosition(clickPosition, true);
    }

    public class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks only for positions below getCount(), so the page switch
            // receives 0 to 7.
            return GuidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 8;
        }

    }

    /**
     * Static, so the fragment framework can re-create it through its no-argument constructor. The
     * page index travels in the arguments Bundle, which survives that re-creation.
     */
    public static class GuidePageFragment extends Fragment {

        public static GuidePageFragment newInstance(int position) {
            GuidePageFragment fragment = new GuidePageFragment();

            Bundle args = new Bundle();
            // The key must match the one read back in onCreateView.
            args.putInt("section_number", position);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = null;
            // Index n inflates guide layout n+1. For example, position 0 inflates
            // fragment_m1_guide1 and position 7 inflates fragment_m1_guide8.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide1, container, false);
                    break;

                case 1:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide2, container, false);
                    break;

                case 2:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide3, container, false);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide4, container, false);
                    break;

                case 4:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide5, container, false);
                    break;
                case 5:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide6, container, false);
                    break;

                case 6:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide7, container, false);
                    break;
                case 7:
                    rootView = inflater.inflate(R.layout.fragment_m1_guide8, container, false);
                    // On the last page the ll_bt_ok_got view is hidden with INVISIBLE, so it still
                    // takes up its layout space.
                    rootView.findViewById(R.id.ll_bt_ok_got).setVisibility(View.INVISIBLE);
                    break;

                default:
                    // Reached only for an index outside 0 to 7, which happens if getCount() grows
                    // without a matching case here.
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt("section_number"));
            }

            // Each page gets a back action that uses a new transaction from the activity's
            // fragment manager to show a fresh UserGuideFragment.
            if (rootView != null)
                EarphoneUtils.bindBackButtonNavigation(
                        getActivity().getSupportFragmentManager().beginTransaction(),
                        rootView,
                        new UserGuideFragment()
                );

            return rootView;
        }

    }

}
