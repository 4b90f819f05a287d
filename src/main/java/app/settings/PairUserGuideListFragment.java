/*
 * Lists the pairing-guide topics and shows the firmware and app versions. Tapping an item stores
 * its position under "clickPosition" in the "GaiaControlPreferences" preferences, then opens
 * TouchPairGuidePagerFragment, which reads that key to pick its starting page. The back view
 * replaces this screen with UserGuideSelectFragment.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.UserPairGuideTouchAdapter;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

public class PairUserGuideListFragment extends Fragment implements View.OnClickListener ,  UserPairGuideTouchAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private UserPairGuideTouchAdapter guideAdapter;
    private TextView versionText;
    private ImageView backButton;
    /**
     * Per-instance cache, so the view survives while this fragment waits on the back stack.
     */
    public View cachedView = null;

    /**
     * Swaps the given fragment into fragment_content with slide animations. It does not add to the
     * back stack, so system back does not return here.
     */
    private void replaceFragment(Fragment fragment) {
        // Skips a null fragment or one for which isVisible() is true.
        if (fragment == null || fragment.isVisible()){
            return;
        }

        androidx.fragment.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(com.galvafen.melomania.R.animator.fragment_left_in, com.galvafen.melomania.R.animator.fragment_right_out);
        trans.replace(com.galvafen.melomania.R.id.fragment_content, fragment);
        trans.commit();
    }

    private void bindViews(View v) {

        recyclerView = v.findViewById(R.id.rv_userguide_list);
        guideAdapter = new UserPairGuideTouchAdapter(getActivity());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(guideAdapter);
        guideAdapter.setListener(this);

        backButton = v.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);

        versionText = v.findViewById(R.id.tv_version);

        // With left version "1.2", right version "1.3" and app version "2.0", the text reads
        // "<firmware label> L 1.2  R 1.3", then a new line with "<app label> 2.0".
        String version = getString(R.string.firmware_version)
                + " L " + AppState.leftFirmwareVersion + "  R " + AppState.rightFirmwareVersion
                + "\n" + getString(R.string.app_version)
                + " " + EarphoneUtils.getAppVersionString(getActivity());
        versionText.setText(version);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView == null) {
            cachedView = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_user_pair_guide, container, false);
        }
        // Runs even when the cached view is reused, so the adapter and listeners are rebuilt and
        // the version text is read again from AppState.
        bindViews(cachedView);

        return cachedView;
    }


    @Override
    public void onItemClick(View view, int position) {
        // commit() finishes the write before the transaction starts. The pager reads this key when
        // it first inflates its view.
        getActivity().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).edit().putInt("clickPosition", position).commit();
        androidx.fragment.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        // The transaction is only begun here; the helper adds the replacement.
        EarphoneUtils.replaceFragmentSlideRight(trans, new TouchPairGuidePagerFragment());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back_setting:
                replaceFragment(new UserGuideSelectFragment());
                break;
            default:break;
        }

    }

}
