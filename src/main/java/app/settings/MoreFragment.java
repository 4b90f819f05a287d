/*
 * Shows the "more" menu as a vertical list and sends each tapped row, chosen by its position, to
 * another screen. onCreateView inflates the layout once per instance and runs
 * DeviceDataLoader.load. It then calls initViews, which attaches a new adapter with this fragment
 * as its item listener and fills in the version label from AppState and the app version.
 * onItemClick maps position 0 to the user guide selection and position 1 to feedback. Positions 2
 * to 5 open network-only destinations. Every destination except position 0 first checks
 * isNetworkAvailable and shows a toast instead of navigating when it returns false.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MoreItemAdapter;
import app.equalizer.preset.DeviceDataLoader;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.TechSupportActivity;
import com.galvafen.melomania.activities.WebViewActivity;

public class MoreFragment extends Fragment implements View.OnClickListener, MoreItemAdapter.OnItemClickListener {
    private RecyclerView moreList;
    private MoreItemAdapter moreAdapter;
    private TextView versionText;
    public View rootView = null;

    public MoreFragment() {

    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available. No active network gives false. getActivity() is dereferenced without a check, so
     * this must run while the fragment is attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Builds a new adapter on every call, so each onCreateView rebinds the list even when rootView
     * is reused.
     */
    private void initViews(View view) {
        moreList = (RecyclerView) view.findViewById(R.id.rv_more_list);
        moreAdapter = new MoreItemAdapter(getActivity());
        moreList.setLayoutManager(new LinearLayoutManager(getActivity()));
        moreList.setHasFixedSize(false);
        moreList.setAdapter(moreAdapter);
        moreAdapter.setListener(this);
        versionText = (TextView) view.findViewById(R.id.tv_version);
        // Two lines: firmware as left then right, then app version. For example, with left "1.2"
        // and right "1.3" the first line ends in " L 1.2  R 1.3".
        versionText.setText(getString(R.string.firmware_version)  + " L " + AppState.leftFirmwareVersion+"  R " + AppState.rightFirmwareVersion     + "\n" + getString(R.string.app_version) + " " + EarphoneUtils.getAppVersionString(getActivity()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls return the same View instance, whose
        // widgets initViews then sets up again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_more, container, false);
        }

        // A new loader runs on every view creation, before the list is built.
        DeviceDataLoader loader = new DeviceDataLoader();
        loader.load(getActivity());

        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions follow the adapter's row order. Any position not listed falls to default and
        // does nothing.
        switch (position) {
            case 1:
                // Feedback has two gates in order: first the EarphoneUtils interval check, then
                // connectivity. Either failure shows its own toast and returns without navigating.
                if (!EarphoneUtils.canSubmitFeedback(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.toast_feedback_interval_notice), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.toast_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new FeedbackStarFragment());
                break;
            case 2:
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.toast_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The page address travels in the "url" string extra of an explicit
                // WebViewActivity intent. Cases 4 and 5 follow the same pattern with other
                // addresses.
                Intent intentProduct = new Intent(getActivity(), WebViewActivity.class);
                intentProduct.putExtra("url", "https://www.vendor.example/gbr/en/register");
                startActivity(intentProduct);
                break;
            case 3:
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.toast_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                // requireContext() throws if the fragment is not attached, whereas the
                // getActivity() calls in the other cases return null.
                startActivity(TechSupportActivity.Companion.createIntent(requireContext()));
                break;
            case 4:
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.toast_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentEndUser = new Intent(getActivity(), WebViewActivity.class);
                intentEndUser.putExtra("url", "https://www.vendor.example/legal/EULA-Melo");
                startActivity(intentEndUser);
                break;
            case 5:
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.toast_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentPrivacyPolicy = new Intent(getActivity(), WebViewActivity.class);
                intentPrivacyPolicy.putExtra("url", "https://www.vendor.example/row/en/legal/privacy-policy");
                startActivity(intentPrivacyPolicy);
                break;
            // Position 0 is the only branch with no connectivity check.
            case 0:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new UserGuideSelectFragment());
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
