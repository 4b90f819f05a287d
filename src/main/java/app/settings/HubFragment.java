/*
 * Drives the hub screen: two battery bars with level icons, a connection label, a codec label, the
 * transparency-mode entry and an earphone-control switch. The inflated view sits in the static
 * hubView, so all instances reuse one view tree, and each instance rebinds its fields and
 * listeners in onCreateView. Outside callers push values in through setLeftBatteryLevel,
 * setRightBatteryLevel, the reset methods and showCodec. onResume reloads the battery levels from
 * AppState and the switch state from the "SAVE" preferences. When the user toggles the switch, the
 * new state is stored. If a command string is stored and a controller exists, it sends either the
 * decoded stored command or two zero bytes.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.ui.MekerProgressBar;
import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventLogger;
import control.EqualizerController;

public class HubFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it outlives any one fragment instance. The instance that ran onCreateView last
     * holds the field bindings to it.
     */
    public static View hubView = null;
    private ImageView batteryLeftIcon;
    private MekerProgressBar batteryLeftBar;
    private ImageView batteryRightIcon;
    private MekerProgressBar batteryRightBar;
    private LinearLayout transparencyLayout, transparencyBtLayout;
    /**
     * True between onResume and onPause. The battery setters change the connection label only
     * while it is true.
     */
    private boolean resumed = false;
    private ImageView earbudImage;

    private TextView connectStateText;
    private Switch touchControlSwitch;
    private TextView codecText;
    private SharedPreferences prefs;
    private FirebaseAnalytics analytics;

    private void bindViews(View view) {
        batteryLeftIcon = view.findViewById(R.id.iv_battery_left);
        batteryLeftBar = view.findViewById(R.id.mpb_battery_left);
        batteryRightIcon = view.findViewById(R.id.iv_battery_right);
        batteryRightBar = view.findViewById(R.id.mpb_battery_right);

        // Progress falls into buckets of 20. For example, 35 is above 20 and at most 40, so the
        // second icon is shown. Values above 100 match no branch and leave the icon unchanged.
        batteryLeftBar.setOnMekerProgressBarListener(new MekerProgressBar.OnMekerProgressBarListener() {
            @Override
            public void onProgressChanged(final int progress) {

                if (getActivity() != null){
                    // runOnUiThread puts the icon change on the main thread, whatever thread the
                    // bar calls from. With no attached activity the update is dropped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress <= 20)
                                batteryLeftIcon.setImageResource(2131230808);
                            else if (progress <= 40)
                                batteryLeftIcon.setImageResource(2131230809);
                            else if (progress <= 60)
                                batteryLeftIcon.setImageResource(2131230810);
                            else if (progress <= 80)
                                batteryLeftIcon.setImageResource(2131230811);
                            else if (progress <= 100)
                                batteryLeftIcon.setImageResource(2131230812);
                        }
                    });
                }
            }
        });

        // Uses the same 20-step buckets and the same five icons as the left bar, applied to the
        // right icon.
        batteryRightBar.setOnMekerProgressBarListener(new MekerProgressBar.OnMekerProgressBarListener() {
            @Override
            public void onProgressChanged(final int progress) {

                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress <= 20)
                                batteryRightIcon.setImageResource(2131230808);
                            else if (progress <= 40)
                                batteryRightIcon.setImageResource(2131230809);
                            else if (progress <= 60)
                                batteryRightIcon.setImageResource(2131230810);
                            else if (progress <= 80)
                                batteryRightIcon.setImageResource(2131230811);
                            else if (progress <= 100)
                                batteryRightIcon.setImageResource(2131230812);
                        }
                    });
                }
            }
        });

        // This row opens TransparencyFragment through onClick. It is shown or hidden together with
        // ll_transparency_mode in onCreateView.
        transparencyBtLayout = view.findViewById(R.id.ll_bt_transparency_mode);
        transparencyBtLayout.setOnClickListener(this);

        transparencyLayout = view.findViewById(R.id.ll_transparency_mode);

        earbudImage = view.findViewById(R.id.iv_hub_earbud);

        connectStateText = view.findViewById(R.id.tv_connect_state);

        codecText = view.findViewById(R.id.tv_codec);

        touchControlSwitch = view.findViewById(R.id.sw_touch_control);
        // The handler is fixed when the views are bound. If AppState.selectedDevice changes later,
        // the switch keeps using the old branch until the view is bound again.
        touchControlSwitch.setOnCheckedChangeListener(
                AppState.selectedDevice == 1 ? this::onM1ControlChanged : this::onTouchControlChanged
        );
    }

    /**
     * Handles the switch for selectedDevice 1, storing the state under the m1 preference keys.
     */
    private void onM1ControlChanged(CompoundButton buttonView, boolean isChecked) {
        // Logged before the isPressed check, so programmatic setChecked calls from onResume also produce
        // an analytics event.
        logControlToggle(isChecked);

        // Only a user press persists state or sends a command, which stops onResume's setChecked from
        // echoing a command back to the device.
        if (!buttonView.isPressed()) {
            return;
        }

        // commit() writes synchronously, so the new state is stored before any command goes out.
        // The write happens even when nothing is sent afterwards.
        final SharedPreferences prefs = getActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("earphone_control_m1", isChecked).commit();

        String commandKey = "earphone_control_array_m1";

        // A Base64 command must be stored under this key. If the string is empty or missing, the
        // toggle is saved but the device gets nothing.
        final String stringOfCmd = prefs.getString(commandKey, "");
        if (stringOfCmd.equals("")){
            return;
        }

        if (MelomaniaMainActivity.controller == null){
            return;
        }

        // When switched on, the stored Base64 text is decoded to raw bytes and sent. When switched
        // off, a fixed two-byte zero command is sent in place of the stored one.
        if (isChecked) {
            MelomaniaMainActivity.controller.sendCommand(
                    Base64.decode(stringOfCmd, Base64.DEFAULT));
        } else {
            MelomaniaMainActivity.controller.sendCommand(
                    new byte[] { 0x00, 0x00 });
        }
    }

    /**
     * Handles the switch for every other selectedDevice, using the mtouch preference keys. Like the
     * m1 path, it returns early when the controller is null.
     */
    private void onTouchControlChanged(CompoundButton buttonView, boolean isChecked) {
        logControlToggle(isChecked);

        if (!buttonView.isPressed()) {
            return;
        }

        // Follows the same flow as the m1 handler, but the toggle and the command live under the
        // mtouch keys in the same "SAVE" preferences file.
        final SharedPreferences prefs = getActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("earphone_control_mtouch", isChecked).commit();

        String commandKey = "earphone_control_array_mtouch";

        final String stringOfCmd = prefs.getString(commandKey, "");
        if (stringOfCmd.equals("")){
            return;
        }

        // The static controller is read once into a local, so the null check and the send below
        // use the same reference.
        EqualizerController equalizerController = MelomaniaMainActivity.controller;

        if (equalizerController == null){
            return;
        }

        if (isChecked) {
            equalizerController.sendCommand(
                    Base64.decode(stringOfCmd, Base64.DEFAULT)
            );
        } else {
            equalizerController.sendCommand(
                    new byte[] { 0x00, 0x00 }
            );
        }
    }

    /**
     * Both switch handlers log through here, using the analytics instance created in onCreate
     * before any view is bound.
     */
    private void logControlToggle(boolean toggle) {
        EventLogger.logEarphoneControls(toggle, analytics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (hubView == null) {
            hubView = inflater.inflate(R.layout.fragment_hub, container, false);
        } else if (hubView.getParent() != null) {
            // Another instance still holds it (the Transparency back arrow's new HubFragment,
            // then the back key's old one): it moves to this one.
            ((ViewGroup) hubView.getParent()).removeView(hubView);
        }

        // Runs on every create, even when the view tree is reused, so the listeners and fields
        // point to this instance and not to an earlier one.
        bindViews(hubView);

        // Mode 0 is Context.MODE_PRIVATE. This is the same file and key that the guide fragments
        // read for the selected device.
        prefs = getActivity().getSharedPreferences("GaiaControlPreferences",0);

        // A missing "Select Device" value defaults to 1. Any value other than 2 hides both
        // transparency rows; 2 shows them again on the reused view.
        int device = prefs.getInt("Select Device",1);
        if(device==2){
            // Only device 2 changes the earbud image. For any other value the reused view keeps
            // whatever image it already shows.
            earbudImage.setImageResource(R.mipmap.earbud_two);
            transparencyLayout.setVisibility(View.VISIBLE);
            transparencyBtLayout.setVisibility(View.VISIBLE);
        }else{
            transparencyLayout.setVisibility(View.GONE);
            transparencyBtLayout.setVisibility(View.GONE);
        }


        return hubView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

    }

    @Override
    public void onResume() {
        super.onResume();

        // leftBatteryLevel feeds the left bar and rightBatteryLevel feeds the right bar.
        batteryLeftBar.setAniProgress(AppState.leftBatteryLevel);
        batteryRightBar.setAniProgress(AppState.rightBatteryLevel);

        resumed = true;

        // selectedDevice 1 reads the m1 key and any other value reads the mtouch key, matching the
        // handler chosen in bindViews. Both keys default to true, so the switch starts on before
        // the user has ever toggled it.
        final boolean checked = AppState.selectedDevice == 1 ?
                // m1
                getActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE)
                   .getBoolean("earphone_control_m1", true)
                :
                // mtouch
                getActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE)
                   .getBoolean("earphone_control_mtouch", true);

        // If this changes the checked state, the switch listener fires. It logs an analytics
        // event, then stops at the isPressed check, so nothing is stored or sent.
        touchControlSwitch.setChecked(checked);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both bars are zeroed on stop. onResume later refills them from AppState.
        batteryRightBar.setProgress(0);
        batteryLeftBar.setProgress(0);

    }

    /**
     * Codes 0 to 3 each map to a codec name, and -1 blanks the label. Any other code returns
     * before setText, so the label keeps its current text.
     */
    public void showCodec(int codecCode){
        String codec = "";
        switch (codecCode){
            case 0:
                codec = "SBC";
                break;
            case 1:
                codec = "AAC";
                break;
            case 2:
                codec = "aptX";
                break;
            case 3:
                codec = "aptX TWS+";
                break;
            case -1:
                codec = "";
                break;
            default:
                return;
        }

        codecText.setText(codec);

    }

    public void setLeftBatteryLevel(int level){
        // The label switches to connected only while the fragment is resumed. A level that arrives
        // while paused still moves the bar.
        if(resumed)
            connectStateText.setText(getString(R.string.hub_device_connected));

        batteryLeftBar.setAniProgress(level);
    }

    public void resetLeftBattery(){
        // Uses setProgress rather than setAniProgress, matching how onStop zeroes the bars.
        batteryLeftBar.setProgress(0);
    }

    public void resetRightBattery(){
        batteryRightBar.setProgress(0);
    }

    public void setRightBatteryLevel(int level){
        if(resumed)
            connectStateText.setText(getString(R.string.hub_device_connected));

        batteryRightBar.setAniProgress(level);
    }



    @Override
    public void onClick(View v) {
        // Only the transparency button is handled, and other clicks fall through. The view stays
        // in hubView for the next HubFragment.
        switch (v.getId()){
            case R.id.ll_bt_transparency_mode:
                EarphoneUtils.replaceFragmentSlideRight(
                        getActivity().getSupportFragmentManager().beginTransaction(),
                        new TransparencyFragment()
                );
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so analytics is set by the time the switch handlers
        // can log. requireContext throws if the fragment is not attached.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

}
