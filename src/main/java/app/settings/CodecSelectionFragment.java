/*
 * Shows the codec currently in use and lets the user choose AAC and aptX with two switches, then
 * sends the choice through MelomaniaMainActivity.controller. bindViews sets the version label,
 * sets the switches from AppState.enabledCodecs and sets the codec label from AppState.codecInUse.
 * onCheckedChanged turns the switch states into selectedCodec and enables Apply only when that
 * value differs from enabledCodecs and both battery levels are above zero. Apply shows the
 * spinner, calls setCodec, logs the label and posts a toast after five seconds when the controller
 * exists; in every case it disables the button. onResume hides the spinner. analytics is set in
 * onCreate, before any view exists.
 */
package app.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import analytics.EventLogger;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.ui.ApplyButton;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CodecSelectionFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Each instance inflates its own view and binds it again when the view is created anew.
     */
    public View rootView;
    private Switch aptxSwitch;
    private Switch aacSwitch;
    private boolean aptxEnabled;
    private boolean aacEnabled;
    /**
     * Holds the mask computed by the last onCheckedChanged call. It stays 0 until a switch change
     * runs that method.
     */
    private int selectedCodec;
    private ImageView backButton;
    private TextView currentCodecText;
    private TextView versionText;
    private TextView twsNoteText;
    private ApplyButton applyButton;
    private SpinKitView spinner;
    private FirebaseAnalytics analytics;

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.iv_back_setting);
        aptxSwitch = view.findViewById(R.id.sw_aptx);
        // The listener is attached before the setChecked calls below. Each call that actually
        // flips a switch runs onCheckedChanged, which updates selectedCodec and the Apply state.
        aptxSwitch.setOnCheckedChangeListener(this);
        aacSwitch = view.findViewById(R.id.sw_aac);
        aacSwitch.setOnCheckedChangeListener(this);
        // Apply must be found before the enabledCodecs switch below, because setChecked there can
        // call onCheckedChanged, which uses applyButton.
        applyButton = view.findViewById(R.id.bt_codec_apply);
        versionText = view.findViewById(R.id.tv_version);
        // The label reads like "<firmware_version> L <left>  R <right>", then a new line with the
        // app_version string and the app version.
        versionText.setText(getString(R.string.firmware_version) + " L " + AppState.leftFirmwareVersion + "  R " + AppState.rightFirmwareVersion + "\n"
                + getString(R.string.app_version) + " " + EarphoneUtils.getAppVersionString(getActivity()));
        applyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        currentCodecText = view.findViewById(R.id.tv_current_codec);
        versionText.setOnClickListener(this);
        twsNoteText = view.findViewById(R.id.tv_tws_note);
        spinner = view.findViewById(R.id.spin_kit);
        // enabledCodecs is a bit mask of enabled codecs: 1 is AAC, 2 is aptX and 3 is both. Values
        // outside 0 to 3 leave the switches as they are.
        switch (AppState.enabledCodecs) {
            case 0:
                aptxSwitch.setChecked(false);
                aacSwitch.setChecked(false);
                break;
            case 1:
                aptxSwitch.setChecked(false);
                aacSwitch.setChecked(true);
                break;
            case 2:
                aptxSwitch.setChecked(true);
                aacSwitch.setChecked(false);
                break;
            case 3:
                aptxSwitch.setChecked(true);
                aacSwitch.setChecked(true);
                break;
        }
        // Maps codecInUse to the label: 0 is SBC, 1 AAC, 2 aptX, 3 aptX with the switches locked,
        // and -1 a dash. Other values leave the label unchanged.
        switch (AppState.codecInUse) {
            case 0:
                currentCodecText.setText("SBC");
                break;
            case 1:
                currentCodecText.setText("AAC");
                break;
            case 2:
                currentCodecText.setText("aptX");
                break;
            case 3:
                // For code 3 neither switch can be toggled. Both get the tws track drawable, and
                // the tws note is shown.
                aacSwitch.setEnabled(false);
                aptxSwitch.setEnabled(false);
                aacSwitch.setTrackResource(R.drawable.switch_custom_track_selector_aptx_tws);
                aptxSwitch.setTrackResource(R.drawable.switch_custom_track_selector_aptx_tws);
                currentCodecText.setText("aptX");
                twsNoteText.setVisibility(View.VISIBLE);
                break;
            case -1:
                currentCodecText.setText("-");
                break;
        }
    }

    private void logCodecChange() {
        // Logs the label text, which shows the codec in use when the view was bound, not
        // selectedCodec. A null text is logged as "".
        EventLogger.logCodecUpdated((currentCodecText.getText() != null) ? currentCodecText.getText().toString() : "", analytics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_codec_selecetion, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner shown by Apply stays visible until the fragment is resumed again.
        spinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same mask as enabledCodecs. For example, aptX on and AAC off gives 2.
        aptxEnabled = aptxSwitch.isChecked();
        aacEnabled = aacSwitch.isChecked();
        if (aptxEnabled && aacEnabled) {
            selectedCodec = 3;
        } else if (aptxEnabled && !aacEnabled) {
            selectedCodec = 2;
        } else if (!aptxEnabled && aacEnabled) {
            selectedCodec = 1;
        } else {
            selectedCodec = 0;
        }
        // Example: enabledCodecs is 1 and the user turns aptX on, giving 3. Apply is enabled, and
        // turning aptX off again gives 1 and disables it.
        if (AppState.leftBatteryLevel > 0 && AppState.rightBatteryLevel > 0) {
            applyButton.setEnabled(!(AppState.enabledCodecs == selectedCodec));
        } else {
            applyButton.setEnabled(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_codec_apply:
                if (MelomaniaMainActivity.controller != null) {
                    // The no-argument Handler uses the current thread's looper. Click callbacks
                    // run on the main thread, so the toast is posted there.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The user may have left the screen meanwhile (back key): then there is
                            // no toast.
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), getString(R.string.toast_codec_change_completed), Toast.LENGTH_LONG).show();
                        }
                    }, 5000);
                    spinner.setVisibility(View.VISIBLE);
                    // The spinner is shown before the codec is sent.
                    MelomaniaMainActivity.controller.setCodec(selectedCodec);
                    logCodecChange();
                }
                // Runs even when there is no controller. A new switch change is then needed before
                // Apply can be tapped again.
                applyButton.setEnabled(false);
                break;
            case R.id.iv_back_setting:
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new SettingsFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in onCreateView, so logCodecChange has an instance once the view
        // exists.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }
}
