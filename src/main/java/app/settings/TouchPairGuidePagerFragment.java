/*
 * Pages through 7 pairing-guide screens, with a dot indicator kept in step. On the first view
 * creation it reads the starting page ("clickPosition") and "Select Device" from
 * "GaiaControlPreferences". Each onResume installs a new adapter and jumps to that page. Every
 * page inflates its own layout and wires its back view to PairUserGuideListFragment. The second
 * page carries an underlined link that starts TechSupportActivity.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.TechSupportActivity;
import com.galvafen.melomania.ui.RZIndicatorView;

public class TouchPairGuidePagerFragment extends Fragment {

    private ViewPager pager;
    private PairGuideAdapter adapter;
    private RZIndicatorView indicator;

    /**
     * Cached across onCreateView calls, so the preference reads inside the null check happen once
     * per instance.
     */
    public View rootView = null;

    /**
     * Falls back to 1 when the key is missing, which opens the second page, the one with the
     * support link.
     */
    private int clickPosition = 1;
    /**
     * Static and shared by all instances; set to true only when "Select Device" is 2.
     */
    private static boolean deviceSelected = false;

    private void bindViews(View view) {
        pager = view.findViewById(R.id.container);
        indicator = view.findViewById(R.id.mRZIndicatorView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(com.galvafen.melomania.R.layout.fragment_userguide_7, container, false);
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
        // Repeated on each resume, so the pager goes back to clickPosition rather than the page
        // last viewed.
        adapter = new PairGuideAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // ViewPager keeps the index between 0 and 6; a stored 9, for example, lands on page 6.
        pager.setCurrentItem(clickPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on each scroll step and sets the same dark background every time.
                pager.setBackgroundColor(0xff1a1a1a);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the dot without animation as each page settles.
                indicator.setCurrentPosition(position, false);
            }

        });
        // Has to equal PairGuideAdapter.getCount() so each page has one dot.
        indicator.setIndiCount(7);
        indicator.setIndicatorColor(0xFF000000);
        indicator.setCurrentPosition(clickPosition, true);
    }

    public class PairGuideAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public PairGuideAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // One page fragment is made per position, identified by its section_number argument.
            return PairGuidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Show 7 total pages.
            return 7;
        }
    }


    /**
     * Static, so the system can rebuild it from its arguments alone.
     */
    public static class PairGuidePageFragment extends Fragment {

        /**
         * The tapped view is not used; every click opens the support screen.
         */
        private void onUrlClicked(View v) {
            openTechSupport();

        }

        public static PairGuidePageFragment newInstance(int sectionNumber) {
            PairGuidePageFragment fragment = new PairGuidePageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        private void openTechSupport()
        {
            // requireContext throws IllegalStateException when the page is detached. It is reached
            // only from a click on a view that is on screen.
            Intent i = TechSupportActivity.Companion.createIntent(requireContext());
            startActivity(i);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = null;

            // Values 0 to 6 match the adapter's positions; anything else throws.
            switch (getArguments().getInt("section_number")) {
                case 0:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_pair_touch_guide1, container, false);
                    // The first page hides tv_swipe but keeps its space.
                    v.findViewById(R.id.tv_swipe).setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_pair_touch_guide2, container, false);
                    TextView txtContent =  v.findViewById(R.id.tv_url);
                    // Adds the underline flag to the link text before the listener is set.
                    underlineText(txtContent);
                    txtContent.setOnClickListener(this::onUrlClicked);
                    break;
                case 2:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_pair_touch_guide3, container, false);
                    break;
                case 3:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_pair_touch_guide4, container, false);
                    break;
                case 4:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_pair_touch_guide5, container, false);
                    break;
                case 5:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_pair_touch_guide6, container, false);
                    break;
                case 6:
                    v = inflater.inflate(com.galvafen.melomania.R.layout.fragment_pair_touch_guide7, container, false);
                    // The last page hides ll_bt_done and leaves its space empty.
                    v.findViewById(R.id.ll_bt_done).setVisibility(View.INVISIBLE);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt("section_number"));
            }
            if (v != null) {
                // Each page gets a new PairUserGuideListFragment as its back target, with a fresh
                // transaction.
                EarphoneUtils.bindBackButtonNavigation(getActivity().getSupportFragmentManager().beginTransaction(), v, new PairUserGuideListFragment());
            }
            return v;
        }
    }

    /**
     * ORs the underline bit into the current paint flags, so flags already set on the text are
     * kept.
     */
    private static void underlineText(TextView textView) {
        int tvFlag = textView.getPaintFlags();
        textView.setPaintFlags(tvFlag | Paint.UNDERLINE_TEXT_FLAG);
    }
}
