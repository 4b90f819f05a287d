/*
 * Shows the follow-up screen reached after a low star rating. It offers three exits: back to the
 * star-rating screen, on to the feedback form, or out to a troubleshooting page opened in the
 * app's web view activity, with the address passed as the url extra.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.WebViewActivity;

public class FeedbackSorryFragment extends Fragment implements View.OnClickListener {
    public View rootView = null;
    private ImageView backButton;
    private FrameLayout continueButton, troubleshootingButton;

    private void bindViews(View rootView){
        backButton = (ImageView)rootView.findViewById(R.id.iv_back_fb_star);
        backButton.setOnClickListener(this);
        continueButton = (FrameLayout)rootView.findViewById(R.id.fl_bad_continue);
        continueButton.setOnClickListener(this);
        troubleshootingButton = rootView.findViewById(R.id.fl_troubleshooting);
        troubleshootingButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only once per fragment instance; later calls reuse rootView and rebind
        // all three listeners on it.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_feadback_sorry, container, false);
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
            case R.id.fl_bad_continue:{
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(),new FeedbackSubmitFragment());
                break;
            }
            // Unlike the other two exits, this one starts a new activity and does not replace this
            // fragment, so returning from the web page lands back on this screen.
            case R.id.fl_troubleshooting: {
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                webIntent.putExtra("url", "https://support.example");
                startActivity(webIntent);
            }
            break;
        }
    }
}
