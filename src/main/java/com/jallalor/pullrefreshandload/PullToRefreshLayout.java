/*
 * Watches vertical drags over the first child. onInterceptTouchEvent takes the gesture once a move
 * passes the touch slop toward an edge the content can't scroll past. On release, onTouchEvent
 * calls onRefresh for a long enough pull down, or onLoadMore for one up. The loading flag is set
 * when either is called or by autoRefresh, and it blocks further pulls until refreshFinish,
 * finishRefresh or finishLoadMore clears it. Nothing moves on screen during a pull; the listener
 * calls are its only effect.
 */
package com.jallalor.pullrefreshandload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.jallalor.pullrefreshandload.pullable.Pullable;

/**
 * Container that reports a pull down from the top as a refresh and a pull up from the bottom as a
 * load-more. The content child is a Pullable, or any view that can scroll vertically.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Distance in dp a pull must travel before it counts.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener listener;
    private float downY;
    private boolean loading = false;
    private int touchSlop;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a refresh as if the user had pulled down.
     */
    public void autoRefresh() {
        // Set at once, not in the posted runnable, so a pull made before the runnable runs is
        // already refused; if no listener is set by then, loading stays set until a finish call.
        loading = true;
        // posted, as the pull's animation would, so a listener set right after this call hears it
        post(() -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    /**
     * result 0 means success, other values failure; either way the layout is ready for the next
     * pull.
     */
    public void refreshFinish(int result) {
        loading = false;
    }

    public void finishRefresh(int result) {
        refreshFinish(result);
    }

    public void finishLoadMore(int result) {
        loading = false;
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * A Pullable child answers itself; any other child allows a pull down only when it can't
     * scroll further up, and with no child both pulls are allowed.
     */
    private boolean canPullDown() {
        View content = getContentView();
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullDown();
        }
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = getContentView();
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullUp();
        }
        return content == null || !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the start point is recorded and the event is not intercepted, so taps and
                // normal scrolls still reach the child.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // dy is measured from the down point and is positive downward: a 30 px move down
                // past a 24 px slop, with the content at its top, is taken from the child.
                if (!loading && ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp()))) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claiming the down keeps the rest of a gesture that no child took, including the
                // up.
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                // 60 dp in pixels is 180 px at density 3.0, so a release 200 px below the down
                // point refreshes and one 150 px below does nothing.
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (!loading && listener != null) {
                    if (dy >= distance && canPullDown()) {
                        loading = true;
                        listener.onRefresh(this);
                    } else if (dy <= -distance && canPullUp()) {
                        loading = true;
                        listener.onLoadMore(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
