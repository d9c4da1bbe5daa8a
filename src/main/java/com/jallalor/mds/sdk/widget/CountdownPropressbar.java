/*
 * Draws a circular progress ring around the view's text and drives it with a self-reposting
 * Runnable. start resets progress and schedules tick. Each tick moves progress one step, tells the
 * listener and posts itself again until progress leaves the range 1..99. onDraw turns progress
 * into the arc's sweep. The view's own message queue holds the only timer, so stop must be called
 * to cancel a run, for example when the screen closes.
 */
package com.jallalor.mds.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Round skip button of the splash screen: its text in a circle, with an arc that runs down over
 * timeMillis. The listener gets the progress, from 100 down to 0 (COUNT_BACK) or 0 up to 100 (COUNT).
 */
public class CountdownPropressbar extends AppCompatTextView {

    public enum ProgressType {
        COUNT, COUNT_BACK
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * No setter exists in this class, so it stays COUNT_BACK.
     */
    private ProgressType progressType = ProgressType.COUNT_BACK;
    /**
     * Total length of a run; each of the 100 steps waits timeMillis / 100, so 3000 gives 30 ms
     * steps. Because of integer division, values under 100 give 0 ms steps, and a change takes
     * effect at the next tick.
     */
    private int timeMillis = 3000;
    /**
     * Percent of the circle that is drawn, kept between 0 and 100.
     */
    private int progress = 100;
    private int progressColor = 0xFF0000FF;
    private int outLineColor = 0xFFDDDDDD;
    private int outLineWidth = 2;
    private int progressLineWidth = 4;
    /**
     * Handed back unchanged to the listener so one listener can tell several bars apart.
     */
    private int listenerWhat;
    private OnCountdownProgressListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copy so that at most one tick is ever queued.
            removeCallbacks(this);
            if (progressType == ProgressType.COUNT_BACK) {
                progress--;
            } else {
                progress++;
            }
            if (listener != null) {
                listener.onProgress(listenerWhat, progress);
            }
            // Counting down from 100, the first tick gives 99; the tick that reaches 0 reports 0
            // to the listener, redraws and does not post again.
            if (progress > 0 && progress < 100) {
                invalidate();
                postDelayed(this, timeMillis / 100);
            } else {
                // Pins the end value at exactly 0 or 100.
                progress = progress <= 0 ? 0 : 100;
                invalidate();
            }
        }
    };

    public CountdownPropressbar(Context context) {
        super(context);
    }

    public CountdownPropressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeMillis(int timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setOutLineColor(int color) {
        this.outLineColor = color;
        invalidate();
    }

    public void setCircleTextColor(int color) {
        setTextColor(color);
    }

    public void setOutLineWidth(int width) {
        this.outLineWidth = width;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        this.progressLineWidth = width;
        invalidate();
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        this.listenerWhat = what;
        this.listener = listener;
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    /**
     * Starts over from the full (COUNT_BACK) or empty (COUNT) circle.
     */
    public void start() {
        // Cancels any run in progress so that calling start twice does not queue two ticks and
        // double the speed.
        stop();
        progress = progressType == ProgressType.COUNT_BACK ? 100 : 0;
        postDelayed(tick, timeMillis / 100);
    }

    public void stop() {
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side sets the ring size, so the ring stays round and centred in a view that
        // is not square.
        int size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        // For a 100 px square with the defaults, the outline has radius 48 and the arc rect below
        // runs from 4 to 96 px (radius 46), so the progress stroke sits just inside the outline.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - outLineWidth, paint);
        float inset = progressLineWidth / 2f + outLineWidth;
        arcRect.set((getWidth() - size) / 2f + inset, (getHeight() - size) / 2f + inset,
                (getWidth() + size) / 2f - inset, (getHeight() + size) / 2f - inset);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(progressColor);
        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise; progress 25 gives a 90 degree
        // sweep.
        canvas.drawArc(arcRect, -90, 360 * progress / 100f, false, paint);
        // The text is drawn last, on top of both rings.
        super.onDraw(canvas);
    }
}
