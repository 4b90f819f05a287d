/*
 * Presents a seven-page swipeable pairing tutorial and marks it as read in shared preferences.
 * onCreate reads the stored device selection, attaches GuidePagerAdapter to the ViewPager, and
 * keeps the RZIndicatorView on the selected page. The adapter builds a GuideFragment for each page
 * index. Each fragment inflates one of seven layouts chosen by that index: the second page turns
 * an HTML anchor into a span that opens WebViewActivity, and the last page's done button moves on
 * to SearchingActivity. The read flag is written as soon as onCreate runs, not when the last page
 * is reached.
 */
package com.galvafen.melomania.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.RZIndicatorView;

public class PairTouchGuideActivity extends AppCompatActivity implements View.OnClickListener {

    private RZIndicatorView indicatorView;
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    /**
     * Loaded in onCreate from "Select Device", defaulting to 1, and handed to each page's
     * newInstance call.
     */
    private int selectedDevice;

    /**
     * Writes to the same preferences file that SearchingActivity reads, which opens
     * NoEarphonesDetectedActivity only while this flag is still false. apply() saves in the
     * background, so onCreate is not blocked.
     */
    private void markPairGuideRead(){
        SharedPreferences pref = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isReadPairGuide", true);
        editor.apply();
    }


    /**
     * The adapter that provides a fragment for each page of the guide.
     */
    public class GuidePagerAdapter extends FragmentPagerAdapter {

        /**
         * Takes the activity's fragment manager; the pages are built lazily by getItem() as the pager
         * asks for them.
         */
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the fragment for the given page.
            return GuideFragment.newInstance(position, selectedDevice);
        }

        /**
         * Must stay equal to the seven cases in onCreateView and to the indicator count set in
         * onCreate; any position of 7 or more would reach the default branch and throw.
         */
        @Override
        public int getCount() {
            // Number of guide pages.
            return 7;
        }
    }

    /**
     * A fragment showing one page of the pairing guide.
     */
    public static class GuideFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Parses the markup into spans, then copies them into a mutable builder so that each
         * URLSpan can be swapped for a click handler that stays inside the app.
         */
        private CharSequence formatHtml(String html){
            Spanned spanned = Html.fromHtml(html);
            SpannableStringBuilder htmlSpannable = new SpannableStringBuilder(spanned);
            // The search covers the whole text, so every anchor in the markup is converted, not
            // just the first.
            URLSpan[] spans = htmlSpannable.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : spans){
                makeLinksClickable(htmlSpannable, span);
            }
            return htmlSpannable;
        }

        /**
         * Lays a ClickableSpan over the exact range of the URLSpan, reusing its flags, in the
         * URLSpan's place (a tap goes to the first span there). The URL is captured by the final
         * parameter, so each span opens its own link.
         */
        private void makeLinksClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    // Opens the link inside the app's web view.
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", span.getURL());
                    startActivity(intent);
                }
            };
            // The new span is added before the old one is removed while both still cover start to
            // end; reading the range after removal would return -1.
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static GuideFragment newInstance(int sectionNumber, int selectedDevice) {
            // Only the section number goes into the argument bundle, which the framework keeps
            // when it recreates the fragment; onCreateView reads it back from there.
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            final View rootView;
            // Taken from the arguments set in newInstance, so it is 0 to 6 when the adapter
            // creates the page.
            int sectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
            switch (sectionNum){
                default:
                    // Although it is listed first, this branch runs only when no case matches,
                    // that is, for a section outside 0–6.
                    throw new IllegalStateException("Unexpected value: " + getArguments().getInt(ARG_SECTION_NUMBER));
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_pair_touch_guide1, container, false);
                    break;
                case 1:
                    rootView = inflater.inflate(R.layout.fragment_pair_touch_guide2, container, false);
                    TextView urlTV = rootView.findViewById(R.id.tv_url);
                    urlTV.setText(formatHtml("<a href ='https://support.vendor.example'>" + getString(R.string.pairing_tutorial_description_important_mtouch_url) + "</a> "));
                    // Without LinkMovementMethod the TextView does not pass taps to the
                    // ClickableSpan, so the link would show but do nothing.
                    urlTV.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.fragment_pair_touch_guide3, container, false);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_pair_touch_guide4, container, false);
                    break;
                case 4:
                    rootView = inflater.inflate(R.layout.fragment_pair_touch_guide5, container, false);
                    break;
                case 5:
                    rootView = inflater.inflate(R.layout.fragment_pair_touch_guide6, container, false);
                    break;
                case 6:
                    rootView = inflater.inflate(R.layout.fragment_pair_touch_guide7, container, false);
                    View btDoneLayout = rootView.findViewById(R.id.ll_bt_done);
                    btDoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the device search; finishing the host activity next means
                            // Back from the search screen does not return to the guide.
                            startActivity(new Intent(getActivity(), SearchingActivity.class));
                            getActivity().finish();
                        }
                    });
                    break;
            }
            return rootView;
        }
    }

    @Override
    public void onClick(View v){

        switch (v.getId()){
            // Leaves the tutorial for the main activity and finishes, so Back does not return to
            // the guide.
            case R.id.tv_skip:
                startActivity(new Intent(this, MelomaniaMainActivity.class));
                finish();
                break;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_touch_guide);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences pref = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        selectedDevice = pref.getInt("Select Device", 1);

        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // The listener only uses indicatorView once a page is selected, which happens after
        // onCreate has assigned it further down.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame and sets the background to white each time.
                viewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the indicator dot to follow swipes; onCreate sets the starting position to
                // page 0.
                indicatorView.setCurrentPosition(position, false);
            }
        });

        indicatorView = findViewById(R.id.mRZIndicatorView);
        // Matches the adapter's getCount of 7, so there is one dot for each page.
        indicatorView.setIndiCount(7);
        indicatorView.setIndicatorColor(Color.BLACK);
        indicatorView.setCurrentPosition(0, true);

        // Runs on every launch of the guide, even if the user leaves before the last page.
        markPairGuideRead();
    }

}
