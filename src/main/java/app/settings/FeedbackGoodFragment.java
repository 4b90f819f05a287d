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
import com.galvafen.melomania.R.ViewIds;

/**
 * Screen shown after a rating of four stars or more when reached from the form's back button;
 * offers back to the stars or on to the form.
 */
public class FeedbackGoodFragment extends Fragment implements View.OnClickListener {
    private ImageView backButton;
    private FrameLayout continueButton;
    public View rootView = null;

    private void bindViews(View rootView){
        backButton = (ImageView)rootView.findViewById(ViewIds.iv_back_fb_star);
        backButton.setOnClickListener(this);
        continueButton = (FrameLayout)rootView.findViewById(ViewIds.fl_good_continue);
        continueButton.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across view recreation.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_feadback_good, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case ViewIds.iv_back_fb_star:{
                EarphoneUtils.replaceFragmentSlideLeft(r().Q().l(),new FeedbackStarFragment());
                break;
            }
            case ViewIds.fl_good_continue:{
                EarphoneUtils.replaceFragmentSlideRight(r().Q().l(),new FeedbackSubmitFragment());
                break;
            }
        }
    }

}
