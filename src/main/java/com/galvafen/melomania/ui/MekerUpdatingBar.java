/*
 * Progress bar on a 0..1000 scale that draws its value as a whole percent with a % sign, or a
 * centered done icon once completed is true. setAniProgress starts a worker thread that posts
 * one-unit steps to a Handler until currentProgress reaches the target. The setProgress override
 * keeps currentProgress equal to the ProgressBar value. Direct calls, animation steps and the
 * reset to 0 in onDraw therefore all move the same counter.
 */
package com.galvafen.melomania.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatDrawableManager;

import com.galvafen.melomania.R;

public class MekerUpdatingBar extends ProgressBar {


    /**
     * Counter written by posted steps and the setProgress override and read by the animation
     * thread; volatile so each thread sees the others' writes.
     */
    private volatile int currentProgress = getProgress();
    private Handler handler = new Handler();
    float textSize;
    String progressText;
    Rect textBounds;
    Paint paint;
    boolean completed = false;

    private Bitmap doneIcon;


    public MekerUpdatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.MekerProgressBar,
                0, 0);

        // Reads the first attribute of the MekerProgressBar styleable, the same one
        // MekerProgressBar uses; an unset attribute gives 0.
        textSize = attributeArray.getDimension(
                0,
                textSize);


        // The icon is rasterized once here, and onDraw only blits the resulting bitmap.
        doneIcon = drawableToBitmap(context,R.drawable.ic_done);

    }

    @SuppressLint("RestrictedApi")
    private Bitmap drawableToBitmap(Context context,int drawableResId) {
        // The bitmap takes the drawable's intrinsic size and the drawable is bounded to fill it,
        // so the icon is drawn at its natural size.
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableResId);
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();

        textBounds = new Rect();

        if (!completed) {
            paint = new Paint();

            paint.setStrokeWidth(3);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.getTextBounds("%", 0, 1, textBounds);
            // The % sign's x is (width - glyph width) / 1.2, e.g. (300 - 30) / 1.2 = 225, which
            // sits right of the number placed with 1.7 below.
            canvas.drawText("%", (getMeasuredWidth() / 1.2f - textBounds.width() / 1.2f), (getMeasuredHeight() / 2 + textBounds.height() / 2), paint);

            // Integer division turns the 0..1000 scale into a percent: 537 shows as 53.
            int percent = currentProgress / 10;
            String percentStr = "" + percent;
            paint = new Paint();
            paint.setStrokeWidth(3);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.getTextBounds(percentStr, 0, percentStr.length(), textBounds);

            canvas.drawText(percentStr, (getMeasuredWidth() / 1.7f - textBounds.width() / 1.7f), (getMeasuredHeight() / 2 + textBounds.height() / 2), paint);

        }else{
            if (doneIcon != null){
                int centerX = (canvas.getWidth() - doneIcon.getWidth()) / 2;
                int centerY = (canvas.getHeight() - doneIcon.getHeight()) / 2;
                canvas.drawBitmap(doneIcon, centerX, centerY, null);
                // Resetting through the override also zeroes currentProgress, so a later
                // setAniProgress counts up from 0.
                setProgress(0);
            }
        }

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAniProgress(final int progress) {

        new Thread(new Runnable() {
            public void run() {

                int interval = 35;
                // Only upward moves animate; a lower or equal target goes straight to the check
                // after the loop.
                if (currentProgress < progress) {
                    // Each posted step applies currentProgress on the UI thread and then adds one
                    // while below the target; after 1000 the step stops adding, so a target above
                    // 1000 never ends the loop.
                    while (currentProgress < progress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentProgress <= 1000) {
                                    setProgress(currentProgress);

                                    progressText = "" + currentProgress;

                                    if (currentProgress < 1000 && currentProgress < progress)
                                        currentProgress++;
                                }
                            }
                        });
                        // The pause starts at 35 ms and drops by one per step to 30 ms.
                        if (interval > 30) interval--;
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The up loop ends with currentProgress equal to the target, so the target is
                // applied; when the argument was below the current value, the bar is left as it
                // is.
                if (currentProgress <= progress) {
                    setProgress(progress);
                }
            }
        }).start();

    }

    public interface UpdateListener {

    }

    public void setOnMekerProgressBarListener(UpdateListener listener) {
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Keeping currentProgress in step here lets posted steps and the final check see values
        // set from outside the animation.
        this.currentProgress = progress;
    }
}
