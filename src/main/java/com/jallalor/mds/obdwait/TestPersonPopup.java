/*
 * Popup for entering the tester's name, either typed or picked from a three-column grid of saved
 * names shown by TestPersonAdapter. The popup passes itself to the adapter as its ConfirmCallback:
 * onConfirm toggles the adapter's edit mode, and onCancel copies a tapped name into the text field
 * unless edit mode is on. The confirm button hands non-empty text to the MessageCallback and does
 * not dismiss the popup. Like the other popups, it dims the host Activity from construction until
 * dismissal.
 */
package com.jallalor.mds.obdwait;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.TestPersonAdapter;
import com.jallalor.mds.decoration.SpacingItemDecoration;
import com.jallalor.mds.callback.ConfirmCallback;
import com.jallalor.mds.callback.MessageCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.util.List;

public class TestPersonPopup extends PopupWindow implements ConfirmCallback {
    private View rootView;
    private EditText nameInput;
    private RecyclerView nameList;
    private Button confirmButton;
    private TestPersonAdapter nameAdapter;
    private MessageCallback listener;

    public TestPersonPopup(final Context context, List<String> names, PreferenceStore preferenceStore, MessageCallback callback) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_test_person_popupwindow, null);
        confirmButton = (Button) rootView.findViewById(R.id.btConfirm);
        nameList = (RecyclerView) rootView.findViewById(R.id.rvName);
        nameInput = (EditText) rootView.findViewById(R.id.etTestPerson);
        listener = callback;
        // The adapter gets this popup as its callback, which links the adapter's events to
        // onConfirm and onCancel below.
        nameAdapter = new TestPersonAdapter(context, names, preferenceStore, this);
        nameList.setLayoutManager(new GridLayoutManager(context, 3));
        nameList.addItemDecoration(new SpacingItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.x20)));
        nameList.setAdapter(nameAdapter);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationFade);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        setWindowAlpha(0.5f, context);
        //添加关闭事件
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f, context);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty checks length only, so an all-space entry such as "  " (length
                // 2) passes the check and is sent unchanged.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    // Empty input shows a short toast and sends nothing.
                    ToastUtil.showToastWithDuration(context, "请输入检测人员姓名！", Toast.LENGTH_SHORT);
                } else {
                    listener.onMessage(nameInput.getText().toString());
                }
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

    @Override
    public void onConfirm(String name) {
        if (nameAdapter.isEditMode()) {
            nameAdapter.setEditMode(false);
        } else {
            nameAdapter.setEditMode(true);
        }
    }

    @Override
    public void onCancel(String name) {
        // While the adapter is in edit mode, a tapped name is not copied into the input.
        if (!nameAdapter.isEditMode()) {
            nameInput.setText(name);
            // Puts the cursor after the last character, for example index 3 for a three-character
            // name, so further typing appends to it.
            nameInput.setSelection(name.length());
        }
    }
}
