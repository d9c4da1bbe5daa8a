/*
 * Adapter for the feedback type buttons that lets one button be picked. Each bound Button is
 * recorded in listButton, and setEnableChange and getEnable work on that list by index. Buttons
 * start disabled, and when no VCI is bound the last type is preselected.
 */
package com.jallalor.mds.feedback;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProblemFeedbackTypeAdapter extends BaseListAdapter<String> {

    private String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Buttons in the order they were first bound, each kept once; the indexes used by getEnable
     * and setEnableChange refer to this order.
     */
    private List<Button> listButton = new ArrayList<>();
    private boolean isBindvci = false;

    public ProblemFeedbackTypeAdapter(Context context, List<String> listData, boolean isBindvci) {
        super(context, listData, R.layout.layout_problem_feedback_type_adapter);
        this.context = context;
        this.isBindvci = isBindvci;
    }

    public boolean getEnable(int index) {
        return listButton.get(index).isEnabled();
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {

        return super.onCreateViewHolder(view);
    }

    //点击后的颜色变化
    private void setColor(int index, boolean isSetColor) {
        // Both branches set master_text_color, so only the background differs between pressed and
        // normal.
        if (isSetColor) {
            listButton.get(index).setBackgroundResource(R.drawable.problem_feedback_type_button_pressed_bg);
            listButton.get(index).setTextColor(context.getResources().getColor(R.color.master_text_color));
        } else {

            listButton.get(index).setTextColor(context.getResources().getColor(R.color.master_text_color));
            listButton.get(index).setBackgroundResource(R.drawable.problem_feedback_type_button_bg);
        }
    }

    /**
     * 设置enable
     */
    public void setEnableChange(int index, boolean isEnable) {
        // The chosen index gets isEnable and every other index gets the opposite. Example with
        // three buttons and setEnableChange(1, true): button 1 gets the pressed background and is
        // enabled, while buttons 0 and 2 get the normal background and are disabled.
        for (int i = 0; i < listButton.size(); i++) {
            if (i == index) {
                setColor(i, isEnable);
                listButton.get(i).setEnabled(isEnable);
            } else {
                setColor(i, !isEnable);
                listButton.get(i).setEnabled(!isEnable);
            }
        }
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, String data, int position) {
        Button button = viewHolder.getButton(R.id.bt_problem_type);
        button.setText(getDatas().get(position));
        // Every button is disabled when bound; isBindVci may enable one right after.
        button.setEnabled(false);
        if (!listButton.contains(button)) {
            listButton.add(button);
        }
        isBindVci(button);
    }

    /**
     * 如果没有绑定vci，第一次默认设好方式
     */
    private void isBindVci(Button button) {
        if (!isBindvci) {
            // The button whose text matches the last entry of getDatas() gets the pressed
            // background and white text and is enabled.
            if (button.getText().equals(getDatas().get(getItemCount() - 1))) {
                button.setBackgroundResource(R.drawable.problem_feedback_type_button_pressed_bg);
                button.setTextColor(context.getResources().getColor(R.color.white));
                button.setEnabled(true);
            }
        }
    }

}
