/*
 * Lets the user drag one child, the view with id honorContent, inside a RelativeLayout.
 * onTouchEvent decides on each down event whether a drag starts. While the drag lasts, it feeds
 * events to a ViewDragHelper whose callback captures only that child and clamps its position
 * within this layout. onInterceptTouchEvent resets the helper at each new gesture.
 */
package com.jallalor.mds.honorwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.jallalor.mds.hjgc60.R;

public class HonorLayout extends RelativeLayout {

    /**
     * Set by a down inside the content view and cleared by the up event.
     */
    private boolean isDrag = false;
    private View mContentView;
    private ViewDragHelper mDragHelper;

    public HonorLayout(Context context) {
        super(context);
        init();
    }

    public HonorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HonorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Children are normally added after the constructor runs, so this may find nothing;
        // onTouchEvent repeats the lookup while the field is still null.
        mContentView = findViewById(R.id.honorContent);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragCallBack());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL: {
                // Drops drag state left over from the previous gesture.
                mDragHelper.cancel();
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mContentView == null) {
            mContentView = findViewById(R.id.honorContent);
        }
        // Dragging starts only when the touch goes down inside the content view
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The event and the child's getX/getY are both in this layout's coordinates; for
            // example, a child at x 100 with width 200 accepts downs strictly between 100 and 300.
            if (event.getX() > mContentView.getX() &&
                event.getX() < (mContentView.getX() + mContentView.getWidth()) &&
                event.getY() > mContentView.getY() &&
                event.getY() < (mContentView.getY() + mContentView.getHeight())){
                isDrag = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            isDrag = false;
        }

        // While a drag is active the event is consumed even if the helper throws; otherwise it is
        // left unhandled.
        if (isDrag) {
            try {
                mDragHelper.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        return false;
    }

    private class ViewDragCallBack extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child.getId() == R.id.honorContent;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the child between the left padding and the right edge; with width 1080, child
            // width 400 and no padding, left -20 becomes 0 and 700 becomes 680.
            if (getPaddingLeft() > left) {
                return getPaddingLeft();
            } else if ( getWidth() - child.getWidth() < left ) {
                return getWidth() - child.getWidth();
            } else {
                return left;
            }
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
}
