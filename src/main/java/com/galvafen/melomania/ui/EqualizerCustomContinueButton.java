/*
 * Button that restyles itself on each setEnabled call, after the superclass state change. Enabled
 * shows the save-selected gradient with white text; disabled shows the continue-not-select
 * gradient with light gray text.
 */
package com.galvafen.melomania.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.galvafen.melomania.R;

public class EqualizerCustomContinueButton extends AppCompatButton {
    public EqualizerCustomContinueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int color;
        if (enabled) {
            setBackgroundResource(R.drawable.bordier_gradient_save_selected);
            color = Color.WHITE;
        } else {
            setBackgroundResource(R.drawable.bordier_gradient_continue_not_select);
            color = Color.LTGRAY;
        }
        setTextColor(color);
    }
}
