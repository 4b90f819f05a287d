/*
 * Toggle-style button that changes its background at once on select or deselect but defers the
 * matching View selected state by 500 ms. Both methods share one pending Runnable, which reads the
 * selected field only when it fires.
 */
package com.galvafen.melomania.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.galvafen.melomania.R;

public class EqualizerButton extends AppCompatButton {
    boolean selected = false;
    Handler handler = new Handler();

    public EqualizerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void deselect() {
        setBackgroundResource(R.drawable.bordier_gradient_not_select);
        selected = false;
        // Dropping the pending update before posting makes rapid calls collapse into one: select
        // then deselect within 500 ms runs setSelected once, with false.
        handler.removeCallbacks(selectRunnable);
        handler.postDelayed(selectRunnable, 500);
    }

    public void select() {
        setBackgroundResource(R.drawable.bordier_gradient_selected);
        selected = true;
        // Same collapse as in deselect, so the last call within the 500 ms window decides the
        // selected state that gets applied.
        handler.removeCallbacks(selectRunnable);
        handler.postDelayed(selectRunnable, 500);
    }

    Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            setSelected(selected);
        }
    };
}
