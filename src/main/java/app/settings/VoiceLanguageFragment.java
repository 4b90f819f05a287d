/*
 * Lets the user pick a voice-prompt language and send it to the earphones. onItemClick records the
 * tapped position and enables apply only when both battery levels in AppState are positive and the
 * choice differs from AppState.voiceLanguage. Apply sends the recorded position through the shared
 * controller, shows a toast and disables itself. Back replaces this screen with SettingsFragment.
 */
package app.settings;

import app.adapters.LanguageAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.ui.ApplyButton;

import control.EqualizerController;

public class VoiceLanguageFragment extends Fragment implements LanguageAdapter.OnItemClickListener, View.OnClickListener {


    public View rootView = null;
    private RecyclerView languageList;
    private LanguageAdapter languageAdapter;
    private ApplyButton applyButton;
    private ImageView backIcon;

    /**
     * -1 means no language has been chosen yet. Apply sends nothing while it holds this value.
     */
    private int selectedLanguage = -1;

    private void initViews(View rootView) {
        languageList = rootView.findViewById(R.id.rv_language_list);
        languageAdapter = new LanguageAdapter(getActivity());
        languageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        languageList.setHasFixedSize(false);
        languageList.setAdapter(languageAdapter);
        languageAdapter.setListener(this);

        backIcon = rootView.findViewById(R.id.iv_back_setting);
        backIcon.setOnClickListener(this);

        applyButton = rootView.findViewById(R.id.bt_language_apply);
        applyButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_voice_language, container, false);
        }
        // Runs on every create, so a reused view gets a new adapter and its listeners are
        // re-attached.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Both AppState.leftBatteryLevel and AppState.rightBatteryLevel must be positive, or apply stays
        // disabled and the selection is not recorded.
        if (AppState.leftBatteryLevel <= 0 || AppState.rightBatteryLevel <= 0) {
            // A tap while either battery reads zero or less disables apply. selectedLanguage keeps
            // whatever it held before.
            applyButton.setEnabled(false);
            return;
        }

        // Apply is disabled when the chosen position equals AppState.voiceLanguage.
        applyButton.setEnabled(position != AppState.voiceLanguage);
        // Stored even when it equals the current language. In that case apply is disabled, so it
        // is not sent unless apply is enabled again.
        selectedLanguage = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_language_apply:
                // The static controller is read once into a local, so the null check and the call
                // use the same object.
                EqualizerController equalizerController = MelomaniaMainActivity.controller;

                // With no controller or no selection, nothing is sent and no success toast
                // appears; apply is disabled either way.
                if (equalizerController != null && selectedLanguage != -1){
                    // Sends the adapter position as the language value. For example, tapping the
                    // second row sends 1.
                    equalizerController.setLanguage(selectedLanguage);
                    Toast.makeText(getActivity(), getString(R.string.toast_update_voice_successful),
                            Toast.LENGTH_SHORT).show();
                }

                // Disabling apply after each press keeps the same choice from being sent twice,
                // until the user taps a row again.
                applyButton.setEnabled(false);
                break;

            case R.id.iv_back_setting:

                // Back always opens a new SettingsFragment, sliding left.
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(),
                        new SettingsFragment());

                break;

        }
    }
}
