package com.jallalor.mds.sdk.bluetooth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * A RelativeLayout whose children the user can drag with a ViewDragHelper, kept inside the
 * layout's bounds. A gesture whose down event lands inside a child is fed to the helper and
 * consumed. A gesture that starts elsewhere returns false, so it is left to the views beneath.
 * onInterceptTouchEvent only resets the helper at the start or cancel of a gesture and otherwise
 * defers to RelativeLayout. DragCallback lets any child be captured and clamps each move to the
 * padding and size limits.
 */
public class BluetoothStatusLayout extends RelativeLayout {
    private ViewDragHelper dragHelper;
    /**
     * Set when a down event hits a child and cleared on up. While set, every event goes to the
     * drag helper.
     */
    private boolean touchingChild = false;

    public BluetoothStatusLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public BluetoothStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    public BluetoothStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    private void initDragHelper() {
        // Sensitivity 1f is the helper's default touch-slop scaling.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Cancelling on down drops any state left from the previous gesture before a new one
        // begins.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            dragHelper.cancel();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Strict comparisons exclude the edges. For example, with a child at x 10 and width
            // 50, a touch at 10 or 60 misses and one at 11 to 59 hits. The first matching child in
            // index order ends the scan.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (event.getX() > child.getX() && event.getX() < child.getX() + child.getWidth()
                        && event.getY() > child.getY() && event.getY() < child.getY() + child.getHeight()) {
                    touchingChild = true;
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchingChild = false;
        }
        if (touchingChild) {
            // Exceptions from the helper are printed and swallowed, and the event still counts as
            // handled.
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Example: layout width 300, child width 100, paddingLeft 8. A requested left of -5
            // becomes 8, 250 becomes 200 and 120 stays 120. Right padding is not subtracted.
            if (getPaddingLeft() > left) {
                return getPaddingLeft();
            }
            if (getWidth() - child.getWidth() < left) {
                return getWidth() - child.getWidth();
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The same clamp on the vertical axis, using paddingTop as the lower limit and height
            // minus the child's height as the upper limit.
            if (getPaddingTop() > top) {
                return getPaddingTop();
            }
            if (getHeight() - child.getHeight() < top) {
                return getHeight() - child.getHeight();
            }
            return top;
        }
    }
}
