/*
 * Button whose look follows its enabled state. Each setEnabled call first lets the superclass
 * update the state, then swaps between two background drawables. The text is white when enabled
 * and light gray when disabled.
 */
package com.galvafen.melomania.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.galvafen.melomania.R;

public class ApplyButton extends AppCompatButton {
    public ApplyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int color;
        if (enabled) {
            setBackgroundResource(R.drawable.bordier_gradient_selected_black);
            color = Color.WHITE;
        } else {
            setBackgroundResource(R.drawable.bordier_gradient_not_selected_black);
            color = Color.LTGRAY;
        }
        setTextColor(color);
    }
}
