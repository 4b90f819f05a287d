/*
 * Round progress indicator that draws a filled circle holding the current value and a percent
 * sign, and animates toward a new value one unit at a time. setAniProgress starts a worker thread
 * that posts single steps to a Handler. Each step pushes currentProgress into ProgressBar,
 * notifies the listener and moves currentProgress one unit toward targetProgress. onMeasure
 * supplies the circle size and typeface that onDraw uses. The listener is called without a null
 * check, so it must be set before animating.
 */
package com.galvafen.melomania.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galvafen.melomania.R;

public class MekerProgressBar extends ProgressBar {

    /**
     * Measured size cached by onMeasure; zero until the first measure pass.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Read during field init, right after ProgressBar's constructor, so it holds the initial
     * progress. Changed on the UI thread and read by the animation's worker thread.
     */
    private volatile int currentProgress = getProgress();
    /**
     * Bound to the looper of the thread that constructs the view; animation steps are posted here
     * and run there.
     */
    private Handler handler = new Handler();
    /**
     * Clamped goal of the running animation; -1 until setAniProgress is first called.
     */
    private volatile int targetProgress = -1;
    float textSize;
    String progressText;
    Rect textBounds;
    OnMekerProgressBarListener listener;
    AssetManager assetManager;
    Typeface typeface;
    Context context;

    public MekerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.MekerProgressBar,
                0, 0);

        // Text size comes from the first attribute of the MekerProgressBar styleable; when it is
        // unset the fallback is the field's own value, still 0 at this point.
        textSize = attributeArray.getDimension(
                0,
                textSize);

        this.context = context;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint textPaint = new Paint();

        textBounds = new Rect();

        Paint ringPaint = new Paint();
        ringPaint.setStrokeWidth(0);
        ringPaint.setColor(Color.parseColor("#0E1B32"));
        ringPaint.setStyle(Paint.Style.FILL);
        // Circle radius is viewWidth / 2.5, e.g. a 250 px wide view gives a 100 px circle centered
        // in the view.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2.5f, ringPaint);

        Paint percentUnit = new Paint();
        percentUnit.setTypeface(typeface);
        percentUnit.setTextSize(textSize);
        percentUnit.setColor(Color.WHITE);
        percentUnit.setTextAlign(Paint.Align.CENTER);
        percentUnit.getTextBounds("%", 0, 1, textBounds);
        // With center alignment the % sign sits right of center: for width 280 and glyph width 28
        // its x is (280 - 28) / 1.4 = 180. A baseline at half the height plus half the glyph
        // height roughly centers it vertically.
        canvas.drawText("%", (getMeasuredWidth() / 1.4f - textBounds.width() / 1.4f), (getMeasuredHeight() / 2 + textBounds.height() / 2), percentUnit);


        String percent = "" + currentProgress;
        Paint percentPaint = new Paint();
        percentPaint.setTypeface(typeface);
        percentPaint.setTextSize(textSize);
        percentPaint.setColor(Color.WHITE);
        percentPaint.setTextAlign(Paint.Align.CENTER);
        // textBounds is reused, so the sign's bounds are overwritten by the number's bounds here.
        percentPaint.getTextBounds(percent, 0, percent.length(), textBounds);

        // Dividing by 1.8 instead of 1.4 places the number left of the sign: for width 280 and
        // text width 40, x = (280 - 40) / 1.8 ≈ 133.
        canvas.drawText(percent, (getMeasuredWidth() / 1.8f - textBounds.width() / 1.8f), (getMeasuredHeight() / 2 + textBounds.height() / 2), percentPaint);

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        assetManager = context.getAssets();
        // The typeface is loaded from assets on each measure pass; onDraw paints with whatever was
        // last set here.
        typeface = Typeface.createFromAsset(assetManager, "fonts/brown_regular.otf");
    }

    /**
     * Animates from currentProgress to progress, clamped to 0..100, stepping by one on a
     * background thread.
     */
    public void setAniProgress(final int progress) {

        // Values above 100 clamp to 100 and negatives to 0, where the down steps stop.
        if (progress < 100)
            targetProgress = Math.max(progress, 0);
        else
            targetProgress = 100;

        new Thread(new Runnable() {
            public void run() {
                int interval = 35;
                // Direction is chosen against the unclamped argument, while the loops stop at the
                // clamped target. From 40 with progress 150, the up loop runs to 100. An equal
                // value takes the down branch, whose loop then does not run.
                if (currentProgress < progress) {
                    while (currentProgress < targetProgress) {
                        // The step is posted to the UI handler, which changes currentProgress; the
                        // loop reads it from this thread, so several steps can be queued before
                        // the first one runs. Steps queued past the target leave it unchanged.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentProgress <= 100) {
                                    setProgress(currentProgress);
                                    // The listener runs in a later post and reads currentProgress
                                    // at that time, after the increment below, so it can report a
                                    // value past the one setProgress just applied.
                                    post(new Runnable() {
                                        public void run() {
                                            listener.onProgressChanged(currentProgress);
                                        }
                                    });

                                    progressText = "" + currentProgress;

                                    if (currentProgress < targetProgress)
                                        currentProgress++;
                                }
                            }
                        });
                        // Going up, the pause starts at 35 ms and drops by one per step to a floor
                        // of 30 ms.
                        if (interval > 30) interval--;
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //coming back
                    while (currentProgress > targetProgress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // At 0 the step does nothing, so the down branch never applies or
                                // reports 0 itself; the setProgress after the loop does.
                                if (currentProgress > 0) {
                                    setProgress(currentProgress);
                                    post(new Runnable() {
                                        public void run() {
                                            listener.onProgressChanged(currentProgress);
                                        }
                                    });

                                    progressText = "" + currentProgress;

                                    if (currentProgress > targetProgress)
                                        currentProgress--;
                                }
                            }
                        });
                        // Going down, the pause keeps shrinking to 10 ms, so long decreases speed
                        // up after about 25 steps.
                        if (interval > 10) interval--;
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // After either loop the unclamped argument is passed to ProgressBar, and the
                // listener is called directly from this worker thread.
                setProgress(progress);
                listener.onProgressChanged(currentProgress);

            }
        }).start();

    }

    /**
     * Receives the shown value on each animation step and once more when the animation thread
     * finishes.
     */
    public interface OnMekerProgressBarListener {
        void onProgressChanged(int percent);
    }

    public void setOnMekerProgressBarListener(OnMekerProgressBarListener listener) {
        this.listener = listener;
    }


}
