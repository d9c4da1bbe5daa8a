/*
 * Vertical scroll view that takes over a gesture only when the latest finger movement is more
 * vertical than horizontal, leaving mostly horizontal drags to its children.
 */
package com.jallalor.mds.sdk.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FScrollView extends ScrollView {

    /**
     * Position of the previous event, updated on every event, so each move is compared against the
     * last event and not the down point.
     */
    private float lastX = 0;
    private float lastY = 0;

    public FScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        float currentX = ev.getX();
        float currentY = ev.getY();
        int actioin = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (actioin) {
            case MotionEvent.ACTION_DOWN: // 手指按下事件
                // super is still called on down so ScrollView records the gesture start, but its
                // return value is ignored and a down is never intercepted.
                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动事件
                float distanceX = currentX - lastX;
                float distanceY = currentY - lastY;
                // 根据当前手指滚动的距离判断是否为纵向滚动，如果是拦截滚动事件，否则不拦截
                isIntercept = Math.abs(distanceX) < Math.abs(distanceY) ? true : false;
                break;
            case MotionEvent.ACTION_UP: // 手指抬起事件
                break;
            case MotionEvent.ACTION_CANCEL: // 手势取消
                isIntercept = false;
            default:
                break;
        }
        lastX = currentX;
        lastY = currentY;
        return isIntercept;
    }

}
