/*
 * Draws indiCount dots in a centred row at alpha 70 out of 255, then one fully opaque dot at
 * shownPosition on top of them. setCurrentPosition either jumps to the new position or runs a 250
 * ms ValueAnimator from the position now shown. Any running animation is cancelled first, and each
 * frame redraws. The measured size follows the dot count and a spacing of 16 dp.
 */
package com.galvafen.melomania.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot a page, the current page's dot filled; the fill can slide to a new page.
 */
public class RZIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indiCount;
    private int indicatorColor = Color.BLACK;
    /** Position of the filled dot in pages; fractional while it slides. */
    private float shownPosition;
    /**
     * Holds only the most recent animation, so a new call can cancel it.
     */
    private ValueAnimator animator;

    public RZIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndiCount(int count) {
        indiCount = count;
        // The layout is requested again because the measured width depends on the dot count.
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setCurrentPosition(int position, boolean animate) {
        if (animator != null) {
            // Cancelling stops the old animation's updates, so two animations never write
            // shownPosition at the same time.
            animator.cancel();
        }
        if (!animate) {
            shownPosition = position;
            invalidate();
            return;
        }
        // The animation starts from shownPosition, not from the last target, so a slide
        // interrupted halfway from 0 to 2 continues from 1 when it is redirected to 3.
        animator = ValueAnimator.ofFloat(shownPosition, position);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            shownPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float dotSpacing() {
        // Converts 16 dp to pixels; at density 2 the spacing is 32 px.
        return 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 dots at density 2, the width is 3 × 32 = 96 px plus the horizontal padding;
        // resolveSize then fits it to the parent's constraints.
        int width = (int) (indiCount * dotSpacing()) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSpacing() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = dotSpacing();
        // The radius is one fifth of the spacing, for example 6.4 px at 32 px spacing, which
        // leaves a gap between dots.
        float radius = spacing / 5;
        // The row of dots is centred in the view.
        float left = (getWidth() - indiCount * spacing) / 2 + spacing / 2;
        float centerY = getHeight() / 2f;
        paint.setColor(indicatorColor);
        paint.setAlpha(70);
        for (int i = 0; i < indiCount; i++) {
            // Dot i is centred at left + i × spacing. With a width of 96 px and 3 dots, left is
            // 16, so the centres are at 16, 48 and 80.
            canvas.drawCircle(left + i * spacing, centerY, radius, paint);
        }
        paint.setAlpha(255);
        // A fractional shownPosition places the filled dot between two dots; 1.5 in the example
        // above puts it at x = 64.
        canvas.drawCircle(left + shownPosition * spacing, centerY, radius, paint);
    }
}
