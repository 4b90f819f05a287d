/*
 * Lists the touch-control guide topics along with the firmware and app versions. A tap saves the
 * item position as "clickPosition" in "GaiaControlPreferences" and opens TouchGuidePagerFragment,
 * which starts on that page. The back view swaps this screen for UserGuideSelectFragment.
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

import app.adapters.TouchUserGuideAdapter;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

public class TouchUserGuideListFragment extends Fragment implements View.OnClickListener ,TouchUserGuideAdapter.OnItemClickListener{

    private RecyclerView recyclerView;
    private TouchUserGuideAdapter guideAdapter;
    private TextView versionText;
    private ImageView backButton;
    /**
     * Per instance, so the inflated view is kept while this fragment waits on the back stack.
     */
    public View cachedView = null;

    /**
     * Puts the given fragment into fragment_content with left-in and right-out animations. Nothing
     * is added to the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        // Does nothing for a null fragment or when isVisible() is true.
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
        guideAdapter = new TouchUserGuideAdapter(getActivity());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(guideAdapter);
        guideAdapter.setListener(this);

        backButton = v.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);

        versionText = v.findViewById(R.id.tv_version);

        // For example, left "1.2", right "1.3" and app "2.0" give "<firmware label> L 1.2  R 1.3",
        // then "<app label> 2.0" on the next line.
        String version = getString(R.string.firmware_version)
                + " L " + AppState.leftFirmwareVersion + "  R " + AppState.rightFirmwareVersion
                + "\n" + getString(R.string.app_version)
                + " " + EarphoneUtils.getAppVersionString(getActivity());
        versionText.setText(version);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView == null) {
            cachedView = inflater.inflate(com.galvafen.melomania.R.layout.fragment_touch_user_guide, container, false);
        }
        // Called even for the cached view, so a new adapter, fresh listeners and current AppState
        // versions are bound each time.
        bindViews(cachedView);

        return cachedView;
    }


    @Override
    public void onItemClick(View view, int position) {
        // commit() writes synchronously. TouchGuidePagerFragment reads this key on its first
        // onCreateView to choose its opening page.
        getActivity().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).edit().putInt("clickPosition", position).commit();
        androidx.fragment.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        // The helper receives a fresh transaction and performs the replacement itself.
        EarphoneUtils.replaceFragmentSlideRight(trans, new TouchGuidePagerFragment());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back_setting:
                // A new instance is passed each time, so it is never visible yet and the replace
                // always runs.
                replaceFragment(new UserGuideSelectFragment());
                break;
            default:break;
        }

    }

}
