/*
 * Lists the guide topics and opens the eight-page guide at the tapped entry. A tap commits the
 * position to "clickPosition" before the new GuidePagerFragment is created, and that fragment
 * reads the position back when it inflates. The view is inflated once per instance but rebound on
 * each create, and the back icon returns to UserGuideSelectFragment.
 */
package app.settings;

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

import app.adapters.UserGuideAdapter;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

public class UserGuideFragment extends Fragment implements UserGuideAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * The cached view belongs to this instance. bindViews runs on each create, which also
     * refreshes the version text.
     */
    public View cachedView = null;
    private ImageView backIcon;
    private RecyclerView userGuideList;
    private UserGuideAdapter userGuideAdapter;
    private TextView versionText;

    /**
     * A null argument is ignored.
     */
    private void openFragment(Fragment setFragment){
        if(setFragment == null){
            return;
        }
        // A freshly created fragment is not yet shown, so the replace goes ahead. A fragment
        // already visible is not replaced with itself.
        if(!setFragment.isVisible()){
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Sets the slide animation before replace, so it applies to this transaction.
            transaction.setCustomAnimations(R.animator.fragment_left_in, R.animator.fragment_right_out);
            transaction.replace(R.id.fragment_content, setFragment);
            transaction.commit();
        }
    }

    private void bindViews(View rootView) {
        userGuideList = rootView.findViewById(R.id.rv_userguide_list);
        // A new adapter and click listener are installed each time the views are bound, replacing
        // any from an earlier create.
        userGuideAdapter = new UserGuideAdapter(getActivity());
        userGuideList.setLayoutManager(new LinearLayoutManager(getActivity()));
        userGuideList.setHasFixedSize(false);
        userGuideList.setAdapter(userGuideAdapter);
        userGuideAdapter.setListener(this);

        backIcon = rootView.findViewById(R.id.iv_back_setting);
        backIcon.setOnClickListener(this);


        // The version text is rebuilt from AppState on every bind. Firmware values read after
        // reconnecting show up the next time the view is created.
        versionText = rootView.findViewById(R.id.tv_version);
        // Firmware versions for L and R come from AppState.leftFirmwareVersion and AppState.rightFirmwareVersion.
        versionText.setText(getString(R.string.firmware_version) + " L " + AppState.leftFirmwareVersion +
                "  R " + AppState.rightFirmwareVersion + "\n" + getString(R.string.app_version) +
                " " + EarphoneUtils.getAppVersionString(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView == null){
            cachedView = inflater.inflate(R.layout.fragment_m1_user_guide, container, false);
        }

        // Binding runs outside the null check, so a cached view still gets fresh listeners and
        // version text.
        bindViews(cachedView);
        return cachedView;
    }

    @Override
    public void onItemClick(View view, int position) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("GaiaControlPreferences",0);
        // commit() writes synchronously, so the position is stored before GuidePagerFragment reads
        // it in its first onCreateView. For example, tapping the third entry stores 2.
        sharedPreferences.edit().putInt("clickPosition", position).commit();
        EarphoneUtils.replaceFragmentSlideRight(
                getActivity().getSupportFragmentManager().beginTransaction(), new GuidePagerFragment()
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_setting:
                // Goes through openFragment, which slides left, whereas opening a guide uses the
                // right-slide helper.
                openFragment(new UserGuideSelectFragment());
                break;
        }
    }
}
