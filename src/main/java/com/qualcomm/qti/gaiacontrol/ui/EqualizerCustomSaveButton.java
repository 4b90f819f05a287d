/*
 * Button with two looks set by background drawable: select shows the save-selected gradient and
 * deselect the save-not-select one. It keeps no selected flag and changes no View selected state.
 */
package com.qualcomm.qti.gaiacontrol.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.galvafen.melomania.R;

public class EqualizerCustomSaveButton extends AppCompatButton {

    public EqualizerCustomSaveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void deselect() {
        setBackgroundResource(R.drawable.bordier_gradient_save_not_select);
    }

    public void select() {
        setBackgroundResource(R.drawable.bordier_gradient_save_selected);
    }
}
