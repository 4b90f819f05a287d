/*
 * Shows the follow-up screen reached after a high star rating, with two exits. The back arrow
 * returns to the star-rating screen sliding left, and the continue button moves on to the feedback
 * form sliding right. Each exit replaces this fragment through a new transaction from the
 * activity's fragment manager.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

public class FeedbackGoodFragment extends Fragment implements View.OnClickListener {
    private ImageView backButton;
    private FrameLayout continueButton;
    public View rootView = null;

    private void bindViews(View rootView){
        backButton = (ImageView)rootView.findViewById(R.id.iv_back_fb_star);
        backButton.setOnClickListener(this);
        continueButton = (FrameLayout)rootView.findViewById(R.id.fl_good_continue);
        continueButton.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused if the view is created again, and bindViews then
        // runs on it each time so the listeners stay attached.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_feadback_good, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back_fb_star:{
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(),new FeedbackStarFragment());
                break;
            }
            case R.id.fl_good_continue:{
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(),new FeedbackSubmitFragment());
                break;
            }
        }
    }

}
