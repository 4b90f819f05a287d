/*
 * Shows the list of user-guide categories and opens one guide screen for each tapped row.
 * onCreateView inflates into cachedView once per instance and calls initViews each time. initViews
 * attaches a new UserGuideAdapter with this fragment as its item listener and writes the firmware
 * and app version label. Positions 0 to 3 each slide in a different guide fragment. The back
 * button goes to a new MoreFragment through showFragment.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.UserGuideAdapter;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

public class UserGuideSelectFragment extends Fragment implements View.OnClickListener, UserGuideAdapter.OnItemClickListener {
    /**
     * Per instance: the view is inflated on this fragment's first onCreateView and reused
     * afterwards.
     */
    public View cachedView = null;
    private ImageView backButton;
    private TextView versionText;

    private RecyclerView guideList;
    private UserGuideAdapter guideAdapter;

    private void showFragment(Fragment fragment) {

        // A null fragment is ignored, and the transaction is built only when isVisible() is false for the
        // target.
        if (fragment != null && !fragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Animations apply only to operations added after them, so they must be set before
            // replace(). Going back uses left-in and right-out animations, while rows go forward
            // through EarphoneUtils.replaceFragmentSlideRight.
            fragmentTransaction.setCustomAnimations(R.animator.fragment_left_in, R.animator.fragment_right_out);
            fragmentTransaction.replace(R.id.fragment_content, fragment);
            fragmentTransaction.commit();
        }

    }

    private void initViews(View view) {
        guideList = (RecyclerView) view.findViewById(R.id.rv_userguide_list);
        guideAdapter = new UserGuideAdapter(getActivity());
        guideList.setLayoutManager(new LinearLayoutManager(getActivity()));
        guideList.setHasFixedSize(false);
        guideList.setAdapter(guideAdapter);
        // Routes row taps to onItemClick below.
        guideAdapter.setListener(this);

        backButton = (ImageView) view.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);
        versionText = (TextView) view.findViewById(R.id.tv_version);
        // Same two-line format as the "more" screen: firmware for left and right, then the app
        // version.
        versionText.setText(getString(R.string.firmware_version)  + " L " + AppState.leftFirmwareVersion+"  R " + AppState.rightFirmwareVersion     + "\n" + getString(R.string.app_version) + " " + EarphoneUtils.getAppVersionString(getActivity()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.fragment_user_guide_select, container, false);
        }

        initViews(cachedView);

        return cachedView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions above 3 fall to default and do nothing.
        switch (position) {
            case 0:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new PairUserGuideListFragment());
                break;

            case 1:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new TouchUserGuideListFragment());
                break;

            case 2:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new UserPairGuideFragment());
                break;

            case 3:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new UserGuideFragment());
                break;


            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_setting:
                // A newly built MoreFragment is not yet added, so isVisible() is false for it and
                // the replace in showFragment always runs.
                showFragment(new MoreFragment());
                break;

            default:
                break;
        }
    }
}
