/*
 * Lets the user pick a rating from one to five stars and routes them by it. Tapping a star calls
 * setStarRating, which records the value, repaints the five stars and turns the continue button
 * on. Continue then logs the rating to analytics and sends ratings of three or less to the sorry
 * screen. Higher ratings open the app's store page and return to the more screen. The rating lives
 * in shared static state so the later feedback screens can branch on it too.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import analytics.EventLogger;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.StarContinueButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class FeedbackStarFragment extends Fragment implements View.OnClickListener {
    private ImageView backButton,star1View,star2View,star3View,star4View,star5View;
    private StarContinueButton continueButton;
    public View rootView = null;

    ArrayList<ImageView> starViews; // lets the stars be updated in a loop

    private FirebaseAnalytics analytics;

    private void bindViews(View rootView){
        backButton = (ImageView)rootView.findViewById(R.id.iv_back_more);
        backButton.setOnClickListener(this);
        star1View = (ImageView)rootView.findViewById(R.id.iv_star_1);
        star1View.setOnClickListener(this);
        star2View = (ImageView)rootView.findViewById(R.id.iv_star_2);
        star2View.setOnClickListener(this);
        star3View = (ImageView)rootView.findViewById(R.id.iv_star_3);
        star3View.setOnClickListener(this);
        star4View = (ImageView)rootView.findViewById(R.id.iv_star_4);
        star4View.setOnClickListener(this);
        star5View = (ImageView)rootView.findViewById(R.id.iv_star_5);
        star5View.setOnClickListener(this);
        continueButton = (StarContinueButton)rootView.findViewById(R.id.bt_star_continue);
        continueButton.setOnClickListener(this);
        // Continue starts disabled on every bind and is enabled only by setStarRating, so it
        // cannot be pressed before a star is chosen on this view.
        continueButton.setEnabled(false);
        // The list is built only once; since rootView is reused, the views it holds stay the ones
        // shown, and list index 0 maps to the first star.
        if(starViews == null){
            starViews = new ArrayList<>();
            starViews.add(star1View);
            starViews.add(star2View);
            starViews.add(star3View);
            starViews.add(star4View);
            starViews.add(star5View);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_feadback_star, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    private void logStarRating(int starRating) {
        // Start recording event
        EventLogger.logFeedbackGiven(starRating, analytics);

    }

    /**
     * The rating is stored in AppState.starRating, which the sorry, good and submit screens read
     * back.
     */
    private void setStarRating(int rating){
        AppState.starRating = rating;
        // Stars up to the rating are drawn white and the rest black; for rating 3, indices 0 to 2
        // satisfy 3 > i and turn white, while 3 and 4 turn black.
        for(int i = 0; starViews != null && i < 5; i++){
            starViews.get(i).setImageResource(rating > i ? R.drawable.ic_star_white : R.drawable.ic_star_black);
        }
        continueButton.setEnabled(true);
    }

    /**
     * Builds the store address from the running package name, first as a market: URI for an
     * installed store app and, if no activity can handle that, as a web address opened in a
     * browser.
     */
    private void openStoreListing(){
        // Open app page on play store
        String applicationId = getActivity().getPackageName();
        // Try directly opening play store
        try {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            // Opening play store failed, try opening play store in a browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            startActivity(browserIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back_more:{
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(),new MoreFragment());
                break;
            }
            case R.id.iv_star_1:{
                setStarRating(1);
                break;
            }
            case R.id.iv_star_2:{
                setStarRating(2);
                break;
            }
            case R.id.iv_star_3:{
                setStarRating(3);
                break;
            }
            case R.id.iv_star_4:{
                setStarRating(4);
                break;
            }
            case R.id.iv_star_5:{
                setStarRating(5);
                break;
            }
            case R.id.bt_star_continue:{
                // The rating is logged before branching, so both paths record it; analytics is set
                // in onCreate, which runs before any click.
                logStarRating(AppState.starRating);

                if(AppState.starRating <= 3) { // Three stars or fewer go to the sorry screen
                    EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(),new FeedbackSorryFragment());
                } else { // Four stars or more open the store listing
                    openStoreListing();
                    EarphoneUtils.replaceFragmentFadeIn(getActivity().getSupportFragmentManager().beginTransaction(), new MoreFragment()); // Go back to the more screen after opening the store listing
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once in onCreate, before the view exists and so before any click can reach
        // logStarRating.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }
}
