/*
 * Turns horizontal drags into a scroll of the whole row, clamped to its range, and animates the
 * row to fully open or fully closed when the finger lifts. onTouchEvent tracks the finger through
 * downX, lastX and scrolling. smoothScrollTo starts the Scroller, and computeScroll moves the row
 * frame by frame until the Scroller is done. shrink animates the row closed while close jumps it
 * closed at once, and isScrolling reports both a drag and a running animation.
 */
package com.jallalor.mds.sdk.view.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A list row that slides left by slideDistance pixels to show the buttons at its right end. The
 * row is built from a layout (content container plus buttons); the listener hears 2 when the row
 * has slid open and 0 when it has closed.
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int destination);
    }

    private final Scroller scroller;
    private final int slideDistance;
    private final int position;
    private final ViewGroup contentContainer;
    private OnSlideListener onSlideListener;
    private float downX;
    private float lastX;
    /**
     * Set once the finger is more than 10 px from downX during this gesture; cleared on the next
     * down and on release.
     */
    private boolean scrolling;

    public SlideView(Context context, int slideDistance, int position, int layoutId, int contentId) {
        super(context);
        this.slideDistance = slideDistance;
        this.position = position;
        this.scroller = new Scroller(context);
        setOrientation(HORIZONTAL);
        // Inflating with this row as root attaches the layout's views to it, and contentId must
        // name a ViewGroup inside that layout.
        LayoutInflater.from(context).inflate(layoutId, this);
        contentContainer = findViewById(contentId);
    }

    public void setContentView(View view) {
        contentContainer.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    public int getPosition() {
        return position;
    }

    public boolean isScrolling() {
        // Stays true after the finger lifts while the Scroller is still animating, since the
        // scrolling field itself is cleared on ACTION_UP.
        return scrolling || !scroller.isFinished();
    }

    /**
     * A tap selects the row only while it is not being dragged.
     */
    public boolean isClickEnabled() {
        return !isScrolling();
    }

    /**
     * Slides the row back closed.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * Closes the row at once.
     */
    public void close() {
        // Aborting first stops computeScroll from moving the row again after the jump.
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Catching a row in motion stops its animation, so the drag starts from where the
                // row is now.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = x;
                lastX = x;
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move to the left raises scrollX and shows the buttons. For example, scrollX 50
                // with lastX 300 and x 280 gives 70, which is then clamped to the range 0 to
                // slideDistance.
                int newScroll = getScrollX() + (int) (lastX - x);
                newScroll = Math.max(0, Math.min(slideDistance, newScroll));
                // The distance is measured from downX, not from the last move, so a tap that
                // jitters by a few pixels does not count as a drag.
                if (Math.abs(x - downX) > 10) {
                    scrolling = true;
                }
                scrollTo(newScroll, 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the distance the row opens; otherwise it closes.
                int destination = getScrollX() > slideDistance / 2 ? slideDistance : 0;
                // With slideDistance 200, a scrollX of 101 opens the row to 200, and a scrollX of
                // 100 closes it to 0.
                smoothScrollTo(destination);
                scrolling = false;
                if (onSlideListener != null) {
                    // The listener hears the destination at release, before the animation has
                    // reached it.
                    onSlideListener.onSlide(this, destination == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                }
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this row.
        return true;
    }

    private void smoothScrollTo(int destX) {
        int dx = destX - getScrollX();
        // The run lasts 3 ms per pixel, so closing from 200 takes 600 ms; a zero distance gives a
        // run of zero length.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Each frame schedules the next one until computeScrollOffset reports that the run has
            // finished.
            postInvalidate();
        }
    }
}
