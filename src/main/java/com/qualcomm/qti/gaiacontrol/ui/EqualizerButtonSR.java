/*
 * Button that only tints its text by enabled state, white when enabled and opaque gray 0xFF555555
 * when disabled, without touching the background.
 */
package com.qualcomm.qti.gaiacontrol.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class EqualizerButtonSR extends AppCompatButton {
    public EqualizerButtonSR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setTextColor(enabled ? Color.WHITE : 0xFF555555);
    }
}
