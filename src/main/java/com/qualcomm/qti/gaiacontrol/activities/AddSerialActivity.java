package com.qualcomm.qti.gaiacontrol.activities;

import android.app.Activity;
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

import com.app.core.common.AppState;
import com.app.core.common.VersionUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.galvafen.melomania.R;
import com.qualcomm.qti.gaiacontrol.ui.EqualizerCustomContinueButton;

/**
 * Asks for the device serial number, formats it as typed and stores it against the device's
 * Bluetooth address.
 */
public class AddSerialActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backIcon;
    private EditText serialNumberInput;
    private TextView skipText;
    private EqualizerCustomContinueButton continueButton;

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        continueButton = (EqualizerCustomContinueButton) findViewById(R.id.bt_continue);
        continueButton.setOnClickListener(this);
        skipText = (TextView) findViewById(R.id.tv_skip);
        skipText.setOnClickListener(this);
        serialNumberInput = (EditText) findViewById(R.id.ed_device_details_sn);
        serialNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Check if the string is formatted.  Format if not
                if (!isFormatted(s, 19, 5 , ' ')) {
                    // Extract the raw characters from the string
                    char[] rawChars = extractChars(s, 16);

                    // Write the string back to the EditText with the separators included
                    s.replace(0, s.length(), formatSerial(rawChars, 4, ' '));
                }
                // At 19 characters the serial is complete, so the keyboard is hidden and focus
                // dropped.
                if(s.length() == 19) {
                    // Toggle the keyboard off once the full serial number is entered
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    serialNumberInput.clearFocus();
                }

            }

            /**
             * Checks if a string has all characters in the right places
             * @param s String to check
             * @param requiredLength The maximum length of the string
             * @param dashCount Not used
             * @param separator The required separator
             * @return True if string is formatted, false if not
             */
            private boolean isFormatted(Editable s, int requiredLength, int dashCount, char separator) {

                // Default boolean value to true since we && it with our other booleans
                boolean formatted = true;

                // If the string is longer than the required length then it's definitely not formatted
                if (s.length() > requiredLength) {
                    formatted = false;
                } else {
                    // Loop over the string and make sure that the separator positions hold the
                    // separator and that there are no other spaces in the string
                    for (int i = 0; i < s.length(); ++i) {
                        // Separator positions are indices 2, 9 and 14, all other characters must
                        // be non-space.
                        if (i > 0 && (i == 5 - 3 || i == 10 - 1 ||
                                i == 15 - 1)) {
                            formatted &= (separator == s.charAt(i));
                        } else {
                            formatted &= (!Character.isSpaceChar(s.charAt(i)));
                        }
                    }
                }

                // Return whether or not the string is formatted
                return formatted;
            }


            /**
             * Adds separators to a string
             * @param rawString Raw characters without separators
             * @param dashPosition Not used
             * @param separator The separator to insert
             * @return A string with separators between groups of characters
             */
            private String formatSerial(char[] rawString, int dashPosition, char separator) {

                // Create a new string builder for the formatted String
                StringBuilder formattedString = new StringBuilder();

                // Loop through the passed in raw characters and append them one by one,
                // adding a separator after the group boundaries.
                for (int i = 0; i < rawString.length; ++i) {
                    // Unused slots of the fixed-size array hold the zero character and are
                    // skipped, so short input gives a short result.
                    if (rawString[i] != 0) {
                        formattedString.append(rawString[i]);
                        // Add a separator after positions 1, 7 and 11.
                        if (i > 0 && (i < (rawString.length - 1)) && ((i == 1) || (i == 7) || (i == 11))) {
                            formattedString.append(separator);
                        }
                    }
                }

                // Return the string
                return formattedString.toString();
            }


            /**
             * Removes any space character from the string
             * @param s String to remove the characters from
             * @param maxChars Max number of chars to extract
             * @return The extracted characters
             */
            private char[] extractChars(Editable s, int maxChars) {

                // Create an array of chars represented by the passed in string for processing.
                char[] rawChars = new char[maxChars];

                // Positional variable for adding characters to the rawChars array after stripping unwanted characters.
                int rawCharPosition = 0;

                // Loop through the input string and take out the space characters
                for (int i = 0; i < s.length(); ++i) {

                    // If we hit the max number of characters then quit
                    if (rawCharPosition == maxChars) {
                        // Characters past maxChars are dropped, so pasted text longer than 16
                        // non-space characters is cut.
                        break;
                    }

                    // Get the current character
                    char nextChar = s.charAt(i);

                    // if it's not a space char then add it
                    if (!Character.isSpaceChar(nextChar)) {
                        rawChars[rawCharPosition++] = nextChar;
                    }
                }

                // Return the cleaned char array
                return rawChars;
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_skip:
                SharedPreferences preferences = getSharedPreferences("SAVE",Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Skipping or going back is remembered under "skipSignIn" so the prompt is passed
                // over later.
                editor.putBoolean("skipSignIn",true).commit();
                finish();
                break;
            case R.id.bt_continue:
                boolean isValid = VersionUtils.isValidSerialNumber(serialNumberInput.getText().toString().toUpperCase());
                if(isValid) {
                    SharedPreferences preferencesContinue = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);

                    // The key is the stored Bluetooth address with colons removed and lower-cased,
                    // e.g. "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
                    AppState.database.child("devices")
                            .child(preferencesContinue.getString("Device Bluetooth address", "")
                                    .replaceAll(":", "").toLowerCase())
                            .child("serial_number").setValue(serialNumberInput.getText().toString().toUpperCase())
                            .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            // On a failed write the screen stays open, so the user can try again.
                            if (!task.isSuccessful()) return;
                            finish();
                            Toast.makeText(AddSerialActivity.this, getString(R.string.toast_update_user_data_successful), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.toast_device_info_invalid_serial_number), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_serial);
        initViews();
    }
}
