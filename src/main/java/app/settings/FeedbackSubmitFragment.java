/*
 * Collects a written review with name, email and device details and posts it as a form to a remote
 * feedback service. On submit, empty fields get fallback values, the email is checked with
 * isValidEmail, the button is disabled and the request is sent. The network callbacks hand the
 * outcome to feedbackHandler as message 1 or 2. Success shows a bottom thank-you dialog and
 * records the submission time in preferences, while failure shows a toast and re-enables the
 * button. The star rating kept in AppState decides the sentiment sent and where the back arrow
 * leads.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.equalizer.preset.NetworkHelper;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.WebViewActivity;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSubmitFragment extends Fragment implements View.OnClickListener {
    public View rootView = null;
    private ImageView backButton;
    private EditText nameInput, reviewInput, emailInput, deviceNameInput;
    private FrameLayout submitButton, supportButton;

    /**
     * Set in onAttach only when the host activity implements BackToMenuListener; used by the
     * thank-you dialog's back-to-menu button.
     */
    private BackToMenuListener returnListener;

    private void bindViews(View rootView){
        backButton = (ImageView)rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        nameInput = (EditText)rootView.findViewById(R.id.ed_name);
        reviewInput=(EditText)rootView.findViewById(R.id.ed_review);
        submitButton=(FrameLayout)rootView.findViewById(R.id.fl_submit_review);
        submitButton.setOnClickListener(this);
        supportButton=(FrameLayout)rootView.findViewById(R.id.fl_contact_support);
        supportButton.setOnClickListener(this);
        deviceNameInput=(EditText)rootView.findViewById(R.id.ed_device_name);
        nameInput.setOnClickListener(this);
        emailInput=(EditText)rootView.findViewById(R.id.ed_email);

        // The device field is prefilled with the device's model name each time the views are
        // bound; the submitted properties read Build.MODEL directly.
        deviceNameInput.setText(""+Build.MODEL);

    }
    public static boolean isValidEmail(String email) {
        String regex = "^[a-z0-9A-Z][-|\\.]?[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return Pattern.matches(regex, email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_feedback_submit, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    /**
     * Callbacks run off the UI thread and post here; 1 shows the thank-you dialog, 2 shows a
     * failure toast and turns the submit button back on. Once the fragment is detached (the user
     * left the screen for good), nothing is shown.
     */
    Handler feedbackHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            switch (msg.what){
                case 1:{
                    // The button stays disabled after success, so the same review cannot be sent
                    // twice from this screen.
                    submitButton.setEnabled(false);
                    final Dialog v = new Dialog(getActivity(), R.style.BottomDialog);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View view = inflater.inflate(R.layout.dialog_feedback_thankyou_issue, null);
                    v.setContentView(view);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = getResources().getDisplayMetrics().widthPixels;
                    view.setLayoutParams(params);
                    // Not cancelable, and only the back-to-menu button calls dismiss, so that
                    // button is the only way to close the dialog.
                    v.setCancelable(false);
                    v.getWindow().setGravity(Gravity.BOTTOM);
                    v.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                    v.show();
                    v.findViewById(R.id.fl_troubleshooting).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                            webIntent.putExtra("url", "https://support.example");
                            startActivity(webIntent);
                        }
                    });
                    v.findViewById(R.id.fl_back_to_menu).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            returnListener.returnToMenu();
                            v.dismiss();
                        }
                    });
                    // commit writes the submission time synchronously, in milliseconds since the
                    // epoch, to the same preferences file the submit code reads the device choice
                    // from.
                    getActivity().getSharedPreferences("GaiaControlPreferences",getActivity().MODE_PRIVATE).edit().putLong("feedbackSubmitTime",System.currentTimeMillis()).commit();
                    break;
                }
                case 2:{
                    Toast.makeText(getActivity(), getString(R.string.toast_feedback_submission_failed), Toast.LENGTH_SHORT).show();
                    // Re-enables the button that was disabled before the request, so the user can
                    // retry.
                    submitButton.setEnabled(true);
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:{
                // Back returns to the screen the rating led from: three stars or fewer go to the
                // sorry screen, four or five go to the good screen.
                if(AppState.starRating <= 3) {
                    EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(),new FeedbackSorryFragment());
                } else {
                    EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(),new FeedbackGoodFragment());
                }

                break;
            }
            case R.id.fl_submit_review:{
                // An empty name is sent as "anonymous"; any non-empty text, even whitespace, is
                // sent as typed.
                final String name = nameInput.getText().toString().length()>0?nameInput.getText().toString():"anonymous";
                JSONObject jsonProperties = new JSONObject();
                SharedPreferences preferences = getActivity().getSharedPreferences("GaiaControlPreferences", getActivity().MODE_PRIVATE);
                // A stored device choice of 1, or no stored choice, reports the first model name;
                // any other value reports the second.
                String earphoneModel =
                        preferences.getInt("Select Device", 1) == 1
                                ? "Melomania 1+" : "Melomania Touch";
                try {
                    jsonProperties.put("App Version", EarphoneUtils.getAppVersionString(getActivity()));
                    jsonProperties.put("Earphones Model", earphoneModel);
                    jsonProperties.put("Model", Build.MODEL);
                    jsonProperties.put("Stars", AppState.starRating);
                    jsonProperties.put("Name", name);
                    jsonProperties.put("Android Version", Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A rating of 3 or below is tagged negative and 4 or above positive, matching the
                // split used for navigation.
                String sentiment = AppState.starRating <= 3 ? "negative" : "positive";

                // An empty email field falls back to a fixed address that itself passes
                // isValidEmail, so anonymous feedback is still sent. A typed address must pass the
                // check, or the request is skipped with a toast.
                String email  =   emailInput.getText().toString().length()>0?emailInput.getText().toString(): "anonymous@feedback.example";
                String message = reviewInput.getText().toString().length()>0?reviewInput.getText().toString(): "No Message.";
                if(isValidEmail(email)) {
                    // Disabled before the request so repeated taps cannot post duplicates while it
                    // is in flight.
                    submitButton.setEnabled(false);
                    // The form carries the email, the message, AppState.leftFirmwareVersion as
                    // tags, the sentiment, and the JSON properties as a single string field.
                    NetworkHelper.postRequest("https://doorbell.io/api/applications/YOUR_APP_ID/submit?key=YOUR_API_KEY",
                            new FormBody.Builder().add("email", email)
                                    .add("message", message)
                                    .add("tags", AppState.leftFirmwareVersion)
                                    .add("sentiment", sentiment)
                                    .add("properties", jsonProperties.toString())
                                    .build(),
                            new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) { // THIS DOES NOT RUN ON UI THREAD
                                    feedbackHandler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onResponse(Call call, Response response) { // THIS DOES NOT RUN ON UI THREAD
                                    // A server's error status is a failure too.
                                    feedbackHandler.sendEmptyMessage(response.isSuccessful() ? 1 : 2);
                                }
                            });
                } else {
                    Toast.makeText(getActivity(),getString(R.string.toast_feedback_invalid_email),Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.fl_contact_support:{
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                webIntent.putExtra("url", "https://support.example");
                startActivity(webIntent);
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast just leaves returnListener unset; the fragment still attaches.
        if(context != null) {
            try {
                this.returnListener = (BackToMenuListener) context;
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Implemented by the host activity to take the user back to the menu once feedback has been
     * sent.
     */
    public interface BackToMenuListener {
        void returnToMenu();
    }
}
