/*
 * Reformats a serial number as the user types it, then stores it against the connected device. A
 * text watcher rewrites the field into groups of 2, 6, 4 and 4 characters whenever the text is not
 * already in that shape. Once all 19 characters (16 plus 3 separators) are present, it toggles the
 * keyboard. Continue checks the upper-cased text and writes it under the device record keyed by
 * the stored Bluetooth address. Only after that write succeeds does it set the analytics user
 * property and close the screen, while back and skip both record that sign-in was skipped and
 * close.
 */
package com.galvafen.melomania.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;

import analytics.UserPropertyLogger;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.EqualizerCustomContinueButton;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AddSerialActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText serialInput;
    private EqualizerCustomContinueButton continueButton;
    private TextView skipText;
    private FirebaseAnalytics analytics;

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        continueButton = (EqualizerCustomContinueButton) findViewById(R.id.bt_continue);
        continueButton.setOnClickListener(this);

        skipText = (TextView) findViewById(R.id.tv_skip);
        skipText.setOnClickListener(this);

        serialInput = (EditText) findViewById(R.id.ed_device_details_sn);
        serialInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Replacing the text fires this method again, and the second pass finds formatted
                // text and does nothing, which is what stops the rewrite from looping. Example:
                // "ABC" fails because 'C' sits at position 2, is rebuilt as "AB C", and the
                // re-entered call accepts it.
                if (!isFormatted(editable, 19, 5, ' ')) {
                    // Only the first 16 non-space characters survive, so longer pasted text is cut
                    // to 16.
                    int serialNumberLength = 16;
                    int spaceTrackerLength = 4;
                    editable.replace(0, editable.length(), formatSerial(extractNonSpaceChars(editable, serialNumberLength), spaceTrackerLength, ' '));
                }

                // 19 is the full formatted length; reaching it toggles the soft keyboard and takes
                // focus off the field.
                if (editable.length() == 19) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 2);
                    serialInput.clearFocus();
                }
            }

            // Rebuild the text from the extracted characters, inserting the separator
            // after the 2nd, 8th and 12th characters: XX XXXXXX XXXX XXXX.
            // Empty ('\0') slots are skipped.
            private String formatSerial(char[] input, int spaceTrackerSize, char separator) {
                StringBuilder formatted = new StringBuilder();
                final int[] sepIdxs = {1, 7, 11};
                for (int i = 0; i < input.length; i++) {
                    // Separators follow only characters that are present, so "AB" becomes "AB "
                    // with one trailing separator and nothing after it.
                    if (input[i] == 0) continue;
                    formatted.append(input[i]);
                    if (i > 0 && i < input.length - 1) {
                        if ((i == sepIdxs[0]) || (i == sepIdxs[1]) || (i == sepIdxs[2])) {
                            formatted.append(separator);
                        }
                    }
                }

                return formatted.toString();
            }

            // Collect up to serialLength non-space characters of the text.
            // Unused slots of the returned array stay '\0'.
            private char[] extractNonSpaceChars(Editable s, int serialLength) {
                char[] nonSpaceChars = new char[serialLength];
                int nnsIdx = 0;
                for (int i = 0; i < s.length() && nnsIdx < nonSpaceChars.length; i++) {
                    char cur_char = s.charAt(i);
                    // isSpaceChar matches any Unicode space separator, not only ' ', so all of
                    // them are dropped before regrouping.
                    if (Character.isSpaceChar(cur_char)) continue;
                    nonSpaceChars[nnsIdx] = s.charAt(i);
                    nnsIdx++;
                }
                return nonSpaceChars;
            }

            // True when the text is not too long and has the separator exactly
            // at positions 2, 9 and 14 and no space anywhere else.
            private boolean isFormatted(Editable str, int serialLength,
                                        int spaceTrackerSize, char separator) {
                // Text longer than 19 is invalid on length alone, which sends it through the
                // rebuild and cuts it back to 16 characters.
                boolean isValid = str.length() <= serialLength;
                for (int i = 0; i < str.length(); i++) {
                    // These are where formatSerial puts separators: after 2 characters at 2, after
                    // 6 more at 9, after 4 more at 14.
                    if ((i > 0) && ((i == 2) || (i == 9) || (i == 14))) {
                        isValid &= (separator == str.charAt(i));
                    } else {
                        isValid &= !Character.isSpaceChar(str.charAt(i));
                    }
                }
                return isValid;
            }
        });

    }

    private void saveSerialNumber(String serialNumber) {
        UserPropertyLogger.setSerialNumber(analytics, serialNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_skip:
                // commit writes the flag synchronously before finish; back and skip store the same
                // key in the same file.
                getSharedPreferences("SAVE", MODE_PRIVATE).edit().putBoolean("skipSignIn", true).commit();
                finish();
                break;
            // Validation, the database write and the analytics property all use the upper-cased
            // text.
            case R.id.bt_continue:
                // print message if serial number is invalid
                if (EarphoneUtils.isValidSerialNumber(serialInput.getText().toString().toUpperCase())) {
                    SharedPreferences sharedPref = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE);
                    // The device key is the stored Bluetooth address without colons and
                    // lower-cased, e.g. "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
                    String deviceid = sharedPref.getString("Device Bluetooth address", "")
                            .replaceAll(":", "").toLowerCase();

                    // This class never assigns AppState.database; it relies on it being set
                    // already, as CheckMailActivity does on every resume.
                    AppState.database.child("devices").child(deviceid).child("serial_number")
                            .setValue(serialInput.getText().toString().toUpperCase()).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            // A failed write keeps the screen open, with no success shown.
                            if (!task.isSuccessful()) return;
                            // The field is read again when the write completes, so this is its
                            // content at that moment, not at the click.
                            saveSerialNumber(serialInput.getText().toString().toUpperCase());
                            finish();
                            // finish only schedules closing, so the toast can still use this
                            // activity as its context.
                            Toast.makeText(AddSerialActivity.this, getString(R.string.toast_update_user_data_successful), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.toast_device_info_invalid_serial_number), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews so that any click reaching saveSerialNumber finds it set.
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_add_serial);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
