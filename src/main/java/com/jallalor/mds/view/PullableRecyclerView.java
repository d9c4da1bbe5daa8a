/*
 * RecyclerView that tells the pull-refresh Pullable interface whether a pull down at the top or a
 * pull up at the bottom may start. Each check first honors its own flag, which is true by default
 * and set through setCanPullDown or setCanPullUp. An empty list counts as pullable; otherwise the
 * layout manager is asked for the first or last visible position. Linear, grid and staggered grid
 * managers are handled, and a non-empty list under any other manager refuses a pull down.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jallalor.pullrefreshandload.pullable.Pullable;

public class PullableRecyclerView extends RecyclerView implements Pullable {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canPullDown() {
        if (canPullDown) {
            // 没有item的时候也可以下拉刷新
            if (getChildCount() == 0) {
                return true;
            }
            // 滑到顶部了
            if (getChildAt(0).getTop() >= 0) {
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                        return true;
                    }
                } else if (getLayoutManager() instanceof GridLayoutManager) {
                    if (((GridLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                        return true;
                    }
                } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    // Staggered grids report one first position per span. The smallest is used, so
                    // item 0 in any span counts.
                    int min = findMin(((StaggeredGridLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPositions(null));
                    if (min == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private int findMin(int[] firstCompletelyVisibleItemPositions) {
        // Starts from the first element, so the array must hold at least one entry.
        int min = firstCompletelyVisibleItemPositions[0];
        for (int value : firstCompletelyVisibleItemPositions) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    private boolean canPullDown = true;    // 是否可以下拉
    private boolean canPullUp = true;      // 是否可以上拉

    public void setNo(boolean no) {

    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /**
     * Kept between calls, so with an unknown layout manager the previous value is reused.
     */
    private int lastVisibleItem;

    @Override
    public boolean canPullUp() {
        if (canPullUp) {
            if (getChildCount() == 0) {
                // 没有item的时候也可以上拉加载
                return true;
            } else {

                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // The array is sized to the span count, so each span writes its last
                    // completely visible position into it.
                    int[] positions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                    ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(positions);
                    int maxPosition = findMax(positions);
                    lastVisibleItem = maxPosition;
                }
                // 滑到底部了
                if (lastVisibleItem == this.getLayoutManager()
                        .getItemCount() - 1 && computeVerticalScrollExtent() + computeVerticalScrollOffset() >= computeVerticalScrollRange()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the largest of the per-span positions; for example, [18, 19] gives 19.
     */
    private int findMax(int[] positions) {
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
