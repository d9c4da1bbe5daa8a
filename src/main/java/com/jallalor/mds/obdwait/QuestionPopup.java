/*
 * Popup holding two panels in one layout: a question with yes/no buttons, and a connection-failed
 * panel with success/failed buttons, switched by showQuestion and showConnectionFailed. All four
 * buttons share the caller's click listener, which must tell them apart by view id. Outside taps
 * are swallowed, so tapping beside the popup does not close it. The host activity is dimmed as
 * soon as the object is built and restored when the popup is dismissed.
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

import com.jallalor.mds.hjgc60.R;

public class QuestionPopup extends PopupWindow {
    //button
    private Button successButton;
    private Button failButton;
    private Button yesButton;
    private Button noButton;
    //连接失败
    private RelativeLayout failedLayout;
    private LinearLayout questionLayout;
    private View rootView;

    public QuestionPopup(final Context context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_obd_question_popupwindow, null);
        questionLayout = (LinearLayout) rootView.findViewById(R.id.llQuestion);
        failedLayout = (RelativeLayout) rootView.findViewById(R.id.llConnectionFailed);
        yesButton = (Button) rootView.findViewById(R.id.btYes);
        noButton = (Button) rootView.findViewById(R.id.btNo);
        successButton = (Button) rootView.findViewById(R.id.btSuccess);
        failButton = (Button) rootView.findViewById(R.id.btFailed);
        successButton.setOnClickListener(listener);
        failButton.setOnClickListener(listener);
        yesButton.setOnClickListener(listener);
        noButton.setOnClickListener(listener);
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
        // The interceptor runs before PopupWindow's own touch handling, and returning true
        // consumes the event. A DOWN outside the content bounds or an ACTION_OUTSIDE event
        // therefore does not reach the default outside-dismiss logic.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int x = (int) motionEvent.getX();
                final int y = (int) motionEvent.getY();
                // Example: on a 400x300 content view, a DOWN at x=400 or y=-1 lies outside and is
                // swallowed, while one at x=399, y=299 is inside and passes through.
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

    private void setWindowAlpha(float alpha, Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void showConnectionFailed() {
        questionLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    public void showQuestion() {
        questionLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
    }

    /**
     * Same effect as showConnectionFailed.
     */
    public void showConnectionQuestion() { showConnectionFailed(); }
}
