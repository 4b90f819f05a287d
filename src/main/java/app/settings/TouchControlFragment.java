/*
 * Manages the earphone's touch-control settings: a master switch and a list of ten per-control
 * toggles. The list is driven by enabledStates, which refreshStates fills from the bits of
 * AppState.earphoneControlMask and hands to the adapter. Toggling an item sends the mask and that
 * item's position to the shared controller. The master switch stores its state in the "SAVE"
 * preferences under a key chosen by AppState.selectedDevice. When a saved control array exists, it
 * sends either those decoded bytes or two zero bytes.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventLogger;

import app.adapters.EarphoneControlsAdapter;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class TouchControlFragment extends Fragment implements View.OnClickListener, EarphoneControlsAdapter.OnSwitchChangeListener {
    /**
     * The inflated view of this fragment instance, reused when its view is created anew.
     */
    public View rootView;
    private ImageView backButton;
    private RecyclerView controlsList;
    private EarphoneControlsAdapter controlsAdapter;
    private Switch touchSwitch;


    /**
     * Refilled in place by refreshStates and never replaced, so the list object passed to the
     * adapter in bindViews is the one that gets refreshed.
     */
    private ArrayList<Boolean> enabledStates = new ArrayList<>();

    private FirebaseAnalytics analytics;

    private void bindViews(View rootView){
        controlsList = (RecyclerView)rootView.findViewById(R.id.rv_controls_list);
        controlsAdapter = new EarphoneControlsAdapter(getActivity(), enabledStates);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        controlsList.setLayoutManager(linearLayoutManager);
        controlsList.setHasFixedSize(false);
        controlsList.setAdapter(controlsAdapter);
        controlsAdapter.setListener(this);
        backButton = (ImageView)rootView.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);
        touchSwitch = rootView.findViewById(R.id.sw_touch_control);
        // The device choice is read once at bind time; selectedDevice 1 uses the m1 preference
        // keys, and any other value uses the mtouch keys.
        if(AppState.selectedDevice==1) // it is M1
            touchSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setM1Control(buttonView, isChecked));
        else
            touchSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setTouchControl(buttonView, isChecked));
    }


/**
 * Stores the switch state first, so the choice persists even when no control array is saved. With
 * an empty saved array nothing is logged or sent. Otherwise, turning on sends the Base64-decoded
 * saved bytes and turning off sends two zero bytes, and then the list is rebuilt from the mask.
 */
private void setM1Control(CompoundButton buttonView, boolean isChecked){
    SharedPreferences savedPrefs= getActivity().getSharedPreferences("SAVE" , getActivity().MODE_PRIVATE);
    savedPrefs.edit().putBoolean("earphone_control_m1", isChecked).commit();
    String touchControls = savedPrefs.getString("earphone_control_array_m1","");
    if(!touchControls.equals("")) {
        logControlToggle(isChecked);
        if (isChecked) {
            byte[] bytes = Base64.decode(touchControls,0);
            MelomaniaMainActivity.controller.sendCommand(bytes);
        } else {
            byte[] bytes = {0x00, 0x00};
            MelomaniaMainActivity.controller.sendCommand(bytes);
        }
        refreshStates();
    }
}
    /**
     * Same steps as setM1Control, using the mtouch preference keys.
     */
    private void setTouchControl(CompoundButton buttonView, boolean isChecked){
        SharedPreferences savedPrefs= getActivity().getSharedPreferences("SAVE" , getActivity().MODE_PRIVATE);
        savedPrefs.edit().putBoolean("earphone_control_mtouch", isChecked).commit();
        String touchControls = savedPrefs.getString("earphone_control_array_mtouch","");
        if(!touchControls.equals("")) {
            logControlToggle(isChecked);
            if (isChecked) {
                byte[] bytes = Base64.decode(touchControls,0);
                MelomaniaMainActivity.controller.sendCommand(bytes);
            } else {
                byte[] bytes = {0x00, 0x00};
                MelomaniaMainActivity.controller.sendCommand(bytes);
            }
            refreshStates();
        }
    }

    private void logControlToggle(Boolean isChecked) {
        // Start recording event
        EventLogger.logEarphoneControls(isChecked, analytics);
    }

    private void refreshStates(){
        enabledStates.clear();
        for(int i = 0; i < 10; ++i){
            // Bits 0-7 come from the second byte, bits 8-9 from the first
            if(i <= 7) {
                // For example, mask[1] = 0x05 and mask[0] = 0x02 give true at positions 0, 2 and 9
                // and false elsewhere; the list always ends with ten entries.
                enabledStates.add(((AppState.earphoneControlMask[1] >> i) & 1) == 1);
            } else {
                enabledStates.add(((AppState.earphoneControlMask[0] >> (i - 8)) & 1) == 1);
            }
        }
        // onCreateView calls this before bindViews, so on first creation there is no adapter yet
        // to notify.
        if(controlsAdapter != null){
            controlsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_touch_control, container, false);
        }
        // Filling the states first means the adapter created in bindViews starts with current
        // values.
        refreshStates();
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
            super.onResume();
            refreshStates();
            // An unsaved switch state counts as on.
            boolean check = AppState.selectedDevice==1 ? getActivity().getSharedPreferences("SAVE", getActivity().MODE_PRIVATE)
                    .getBoolean("earphone_control_m1", true)
                    : getActivity().getSharedPreferences("SAVE", getActivity().MODE_PRIVATE)
                    .getBoolean("earphone_control_mtouch", true);
            // setChecked fires the listener from bindViews when it changes the switch, which
            // stores the value again and may resend the control bytes.
            touchSwitch.setChecked(check);

    }

    @Override
    public void onItemCheckedChanged(CompoundButton buttonView, int position, boolean isChecked) {
        // Changes made in code rather than by a touch report isPressed false and are ignored, so
        // only user taps send a command.
        if(!buttonView.isPressed()){
            return;
        }
        if(MelomaniaMainActivity.controller != null) {
            MelomaniaMainActivity.controller.sendControlState(AppState.earphoneControlMask,position);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back_setting:{
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(),new SettingsFragment());
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view exists, so it is available by the time the switch listener calls
        // logControlToggle.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

}
