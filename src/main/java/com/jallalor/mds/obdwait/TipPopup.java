/*
 * Generic yes/no popup that fills a title and a content text from the constructor arguments. Both
 * buttons go to one caller-supplied click listener, which tells them apart by view id. The touch
 * interceptor swallows outside taps, so tapping beside the popup does not close it. The host
 * Activity is dimmed from construction until the dismiss listener restores its alpha.
 */
package com.jallalor.mds.obdwait;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

public class TipPopup extends PopupWindow {
    private View rootView;
    //button
    private Button yesButton;
    private Button noButton;
    private TextView titleView;
    private TextView contentView;

    public TipPopup(final Context context, String title, String content, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_obd_tip_popupwindow, null);
        LinearLayout questionLayout = (LinearLayout) rootView.findViewById(R.id.llQuestion);
        RelativeLayout failedLayout = (RelativeLayout) rootView.findViewById(R.id.llConnectionFailed);
        titleView = (TextView) rootView.findViewById(com.umeng.umcrash.R.id.title);
        contentView = (TextView) rootView.findViewById(com.umeng.umcrash.R.id.content);
        yesButton = (Button) rootView.findViewById(R.id.btYes);
        noButton = (Button) rootView.findViewById(R.id.btNo);
        yesButton.setOnClickListener(listener);
        noButton.setOnClickListener(listener);
        // Text is set only here and there is no setter, so showing a different message needs a new
        // popup.
        titleView.setText(title);
        contentView.setText(content);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.AnimationFade);
        setBackgroundDrawable(null);
        setWindowAlpha(0.5f, context);
        //添加关闭事件
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f, context);
            }
        });
        // Returning true consumes the touch before PopupWindow's default handling, so a DOWN
        // outside the content or an ACTION_OUTSIDE event cannot trigger the outside-touch dismiss.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int x = (int) motionEvent.getX();
                final int y = (int) motionEvent.getY();
                // Bounds are half-open: x must be in [0, width) and y in [0, height), so on a
                // 200-wide view x=200 counts as outside.
                if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= view.getWidth()) || (y < 0) || (y >= view.getHeight()))) {
                    return true;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Requires an Activity context, because the cast throws ClassCastException otherwise. The
     * alpha applies to the whole host window: 0.5 while shown and 1 after dismissal.
     */
    private void setWindowAlpha(float alpha, Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }
}
