/*
 * A small, read-only RatingBar of five stars in half-star steps; setMark passes the mark straight
 * to setRating, so 3.5 fills three and a half stars.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five-star rating display; the mark is the number of stars filled.
 */
public class Star extends RatingBar {

    public Star(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }

    public void setMark(float mark) {
        setRating(mark);
    }
}
