/*
 * Draws a vertical column of index letters and turns finger position into letter selections.
 * setIndexItems replaces the letters and redraws. onDraw splits the view height evenly among them.
 * onTouchEvent maps the touch Y onto the same slices. currentIndex, shared between touch events,
 * holds the letter last reported during the gesture, so moving within one slice reports nothing
 * new. On lift or cancel that letter is reported again and the state is cleared.
 */
package com.jallalor.mds.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index. While a finger is on it, the touched letter is reported with up false;
 * when the finger lifts, the last letter is reported again with up true.
 */
public class WaveSideBar extends View {

    private String[] indexItems = new String[0];
    private OnSelectIndexItemListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter has been selected in the current gesture.
     */
    private int currentIndex = -1;

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index, boolean up);
    }

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setIndexItems(String... indexItems) {
        // A null array is stored as an empty one, so drawing and touch handling never see null.
        this.indexItems = indexItems == null ? new String[0] : indexItems;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexItems.length == 0) {
            return;
        }
        // With a height of 520 px and 26 items, each letter gets a 20 px slice.
        float itemHeight = (float) getHeight() / indexItems.length;
        for (int i = 0; i < indexItems.length; i++) {
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline to
            // centre the glyph vertically in its slice.
            canvas.drawText(indexItems[i], getWidth() / 2f, itemHeight * i + itemHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) {
            // With no letters the touch is not consumed and passes to other views.
            return false;
        }
        // For Y 250 in a 520 px view with 26 items, 250 / 520 * 26 = 12.5, which truncates to
        // index 12.
        int index = (int) (event.getY() / getHeight() * indexItems.length);
        // A finger dragged above or below the view gives an index outside the array, so it is
        // clamped to the first or last letter.
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A listener call happens only on entering a new slice, not on every move event.
                if (index != currentIndex) {
                    currentIndex = index;
                    if (listener != null) {
                        listener.onSelectIndexItem(indexItems[index], false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // currentIndex is -1 when no down or move was handled, and then nothing is
                // reported.
                if (listener != null && currentIndex != -1) {
                    listener.onSelectIndexItem(indexItems[currentIndex], true);
                }
                // Resetting means the next touch reports its letter even if it is the same one.
                currentIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
