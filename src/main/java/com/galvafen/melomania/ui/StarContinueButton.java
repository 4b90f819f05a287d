package com.galvafen.melomania.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Continue button of the feedback stars; looks and behaves like EqualizerCustomContinueButton.
 */
public class StarContinueButton extends EqualizerCustomContinueButton {
    /**
     * Adds no behaviour. The enabled styling comes from EqualizerCustomContinueButton.setEnabled.
     */
    public StarContinueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
