/*
 * An abstract Dialog base that can add a "problem feedback" text button, aligned right, to its
 * window. A tap on that button calls the CloseCallback set through setFeedbackListener or its
 * alias setCloseCallback. The handler reads the field at the moment of the tap, so the listener
 * may be set before or after the button is added.
 */
package com.jallalor.mds.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.jallalor.mds.callback.CloseCallback;
import com.jallalor.mds.hjgc60.R;

public abstract class FeedbackDialog extends Dialog {

    /**
     * When null, a tap on the feedback button does nothing.
     */
    private CloseCallback feedbackListener;

    public FeedbackDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Each call adds another container with its own button to the window.
     */
    public FeedbackDialog addFeedbackButton(Context context) {
        Button btn = new Button(context);
        btn.setText(R.string.problem_feedback);
        // Resource 0 removes the button's background, so it looks like plain text.
        btn.setBackgroundResource(0);

        // The dimension is in pixels, so the text size is set with COMPLEX_UNIT_PX.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.y26));
        btn.setTextColor(context.getResources().getColor(R.color.title_bar_left_right_text_color));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackListener != null) {
                    feedbackListener.onClose();
                }
            }
        });


        LinearLayout l = new LinearLayout(context);
        l.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        l.addView(btn);
        l.setPadding(10, 10, 10, 10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;

        // addContentView adds the container on top of the content already set, without replacing
        // it.
        getWindow().addContentView(l, params);

        return this;
    }

    @NonNull
    public FeedbackDialog setFeedbackListener(CloseCallback listener) {
        this.feedbackListener = listener;
        return this;
    }

    /**
     * Another name for setFeedbackListener.
     */
    public FeedbackDialog setCloseCallback(CloseCallback listener) { return setFeedbackListener(listener); }
}
