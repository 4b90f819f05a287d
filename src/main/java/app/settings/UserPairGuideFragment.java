/*
 * Lists the pairing guides and passes the tapped row's index to the pager screen through shared
 * preferences. onCreateView reuses cachedView and rebuilds the adapter through initViews each
 * time, with this fragment as its listener. onItemClick stores the position as "clickPosition" in
 * "GaiaControlPreferences" and only then slides in M1PairGuidePagerFragment. The back button
 * returns to a new UserGuideSelectFragment.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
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

import app.adapters.UserPairGuideAdapter;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

/**
 * List of pairing guides. The tapped row is saved for M1PairGuidePagerFragment to read.
 */
public class UserPairGuideFragment extends Fragment implements View.OnClickListener, UserPairGuideAdapter.OnItemClickListener {
    /**
     * Per instance and separate from UserGuideSelectFragment.cachedView. It is inflated once from
     * its own layout and reused when this fragment's view is created again.
     */
    public View cachedView = null;
    private ImageView backButton;
    private TextView versionText;

    private RecyclerView guideList;
    private UserPairGuideAdapter guideAdapter;

    private void showFragment(Fragment fragment) {

        // Skips a null target or one that is already visible. Otherwise it replaces
        // fragment_content using the backward animations.
        if (fragment != null && !fragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.fragment_left_in, R.animator.fragment_right_out);
            fragmentTransaction.replace(R.id.fragment_content, fragment);
            fragmentTransaction.commit();
        }

    }

    private void initViews(View view) {
        guideList = (RecyclerView) view.findViewById(R.id.rv_userguide_list);
        guideAdapter = new UserPairGuideAdapter(getActivity());
        guideList.setLayoutManager(new LinearLayoutManager(getActivity()));
        guideList.setHasFixedSize(false);
        guideList.setAdapter(guideAdapter);
        // Row taps come back to onItemClick, which saves the position for the pager.
        guideAdapter.setListener(this);

        backButton = (ImageView) view.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);
        versionText = (TextView) view.findViewById(R.id.tv_version);
        versionText.setText(getString(R.string.firmware_version)  + " L " + AppState.leftFirmwareVersion+"  R " + AppState.rightFirmwareVersion     + "\n" + getString(R.string.app_version) + " " + EarphoneUtils.getAppVersionString(getActivity()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (cachedView == null) {
            // Inflates this screen's own layout, separate from the guide-selection layout, though
            // both use rv_userguide_list and tv_version ids.
            cachedView = inflater.inflate(R.layout.fragment_m1_user_pair_guide, container, false);
        }

        initViews(cachedView);

        return cachedView;
    }


    @Override
    public void onItemClick(View view, int position) {
        // Every position is stored as it is, with no range check. commit() finishes the write
        // before the pager fragment is created on the next line.
        SharedPreferences prefs = getActivity().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("clickPosition", position).commit();
        EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new M1PairGuidePagerFragment());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_setting:
                // A new UserGuideSelectFragment is never visible yet, so this always navigates
                // back.
                showFragment(new UserGuideSelectFragment());
                break;

            default:
                break;
        }
    }
}
