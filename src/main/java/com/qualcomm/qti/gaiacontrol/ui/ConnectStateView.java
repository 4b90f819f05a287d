/*
 * Status dot view whose ring pulse is driven by one ValueAnimator, started from the constructor.
 * Each animation frame stores the ring radius and a fading alpha and then invalidates. onDraw
 * paints the dot and ring from those fields and the size cached in onMeasure. The animating flag,
 * set on start and cleared on cancel, decides whether an ended run restarts. Window attach and
 * detach start and cancel the loop.
 */
package com.qualcomm.qti.gaiacontrol.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Pulsing indicator: a fixed filled dot with a ring that grows from 0 to maxRadius and fades,
 * restarting while the view is in a window.
 */
public class ConnectStateView extends View {

    /**
     * Ring alpha, rewritten by each animation frame.
     */
    private int alpha = 255;
    private float radius = 0;
    private float ringStartRadius;
    private float maxRadius;
    private ValueAnimator pulseAnimator;

    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * Cached by onMeasure; zero before the first measure, which draws both circles around (0, 0).
     */
    private int viewWidth, viewHeight;


    /**
     * True from a run's start until cancel; onAnimationEnd restarts only while it holds.
     */
    private boolean animating;


    public ConnectStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);

        ringStartRadius = 10;
        // Ring grows from 0 to 30 px, fixed pixel values independent of the view size;
        // ringStartRadius is only used to derive this.
        maxRadius = ringStartRadius * 3;
        startPulse();
    }

    private void startPulse() {
        pulseAnimator = ValueAnimator.ofFloat(0, maxRadius);
        pulseAnimator.setDuration(1000);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                // Alpha fades linearly from 225 to 0 as the ring grows: at radius 15 of 30 it is
                // 225 - 15 * 225 / 30 = 112 after truncation.
                alpha = (int) (225 - radius * 225 / maxRadius);
                invalidate();
            }
        });
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting on end makes the pulse loop until onDetachedFromWindow cancels it.
                if (animating) pulseAnimator.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator calls onAnimationCancel before onAnimationEnd, so clearing the
                // flag here stops the restart in onAnimationEnd.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        pulseAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Call superclass onDraw
        super.onDraw(canvas);

        // Obtain the size of the view
        final int w = getWidth();
        final int h = getHeight();

        fillPaint.setColor(Color.GREEN);
        // Dot radius is an eighth of the height, e.g. 10 px in an 80 px tall view; its center uses
        // integer halves of the cached size.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewHeight / 8.0f, fillPaint);
        // The ring reuses the green color with the alpha from the latest frame.
        strokePaint.setARGB(alpha, 0, 255, 0);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, strokePaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check avoids a second start while the run begun in the constructor is
        // still going on first attach.
        if (!pulseAnimator.isStarted()) pulseAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling ends the restart loop, so a detached view stops invalidating itself.
        pulseAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }
}
