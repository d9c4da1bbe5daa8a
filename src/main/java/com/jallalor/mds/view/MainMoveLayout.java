/*
 * RelativeLayout whose children can be dragged by touch within the layout, and which reports a
 * short tap on the report icon child to a listener. onTouchEvent records the down and up times and
 * checks whether the down landed on a child. Only then does it feed events to a ViewDragHelper,
 * whose callback captures any child and clamps it inside the bounds. onInterceptTouchEvent resets
 * the helper at the start of each gesture.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.jallalor.mds.hjgc60.R;

public class MainMoveLayout extends RelativeLayout {

    private ViewDragHelper dragHelper;
    View touchedChild;
    private boolean touchingChild = false;

    private long downTime = 0;
    private long upTime = 0;
    private OnMainMoveClickListener clickListener;

    public MainMoveLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public MainMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public MainMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private void initDragHelper() {
        // A sensitivity of 1.0 leaves the system touch slop unchanged.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (getPaddingLeft() > left) {
                return getPaddingLeft();
            } else if (getWidth() - child.getWidth() < left) {
                return getWidth() - child.getWidth();
            } else {
                return left;
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured, so every child is draggable.
            return true;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (getPaddingTop() > top) {
                return getPaddingTop();
            } else if (getHeight() - child.getHeight() < top) {
                return getHeight() - child.getHeight();
            } else {
                return top;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN) {
            // Cancelling on each down clears any drag left over from the previous gesture.
            dragHelper.cancel();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            // Scans the children in index order and stops at the first whose bounds strictly
            // contain the touch; touchingChild stays false if none does.
            for (int i = 0; i < getChildCount(); ++i) {
                touchedChild = getChildAt(i);
                float x = touchedChild.getX();
                float y = touchedChild.getY();

                if (event.getX() > x && event.getX() < x + touchedChild.getWidth() && event.getY() > y && event.getY() < y + touchedChild.getHeight()) {
                    touchingChild = true;
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upTime = System.currentTimeMillis();
            // Because the flag is cleared here, the up event itself is not passed to the drag
            // helper, and this method returns false for it.
            touchingChild = false;
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                float x = child.getX();
                float y = child.getY();

                // All four edges are tested, and the 200 ms is measured from the
                // last down.
                if (child.getId() == R.id.ivSunshineReport) {
                    // a short tap on the report icon counts as a click
                    if (event.getX() > x && event.getX() < x + child.getWidth() && event.getY() > y && event.getY() < y + child.getHeight() && (upTime - downTime) < 200) {
                        if (clickListener != null) {
                            clickListener.onMainMoveClick(child);
                        }
                    }
                }
            }
        }

        // Returning false for a down outside every child tells the framework not to send the rest
        // of that gesture here.
        if (touchingChild) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return true;
        }

        return false;
    }

    public void setOnMainMoveClickListener(OnMainMoveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnMainMoveClickListener {
        void onMainMoveClick(View view);
    }
}
