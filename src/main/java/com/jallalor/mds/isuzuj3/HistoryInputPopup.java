/*
 * Popup that lets the user type a value or pick one from a per-key history kept as a JSON string
 * array in a PreferenceStore. Confirming saves a new value into the history and reports it with
 * the key through ValueSelectListener. Tapping a row copies it into the input. A long press
 * switches to delete mode, where delete icons remove entries and rewrite the stored JSON. The host
 * window is dimmed while the popup is shown.
 */
package com.jallalor.mds.isuzuj3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.util2.ScreenUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史输入弹窗
 */
public class HistoryInputPopup extends PopupWindow implements BaseRecyclerAdapter.OnItemEventListener {

    /**
     * 构造函数（历史输入弹窗）
     * @param context 上下文
     * @param key 键
     * @param inputTips 输入提示
     * @param valueStore 值存储
     * @param resultHandler 值选择监听器
     */
    public HistoryInputPopup(final Context context, final String key, String inputTips, PreferenceStore valueStore, ValueSelectListener resultHandler){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(R.layout.layout_isuzuj3_input_msg_popupwindow, null);
        confirmButton = (Button) contentView.findViewById(R.id.btConfirm);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rvInputMsg);
        inputEdit = (EditText) contentView.findViewById(R.id.etInputMsg);
        inputEdit.setHint(inputTips);

        this.valueStore = valueStore;
        this.key = key;
        // A missing or empty stored string, or JSON that parses to null, leaves values as a new
        // empty list. Later add and remove calls therefore need no null checks.
        String histories = valueStore.getValue(key);
        if(!TextUtils.isEmpty(histories)){
            this.values = GsonUtils.fromJson(histories,new TypeToken<List<String>>() {}.getType());
        }
        if(this.values == null){
            this.values = new ArrayList<>();
        }
        adapter = new HistoryInputAdapter(context, this.values);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.addItemDecoration(new SpacingItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.x5)));
        listener = resultHandler;
        recyclerView.setAdapter(adapter);
        adapter.setItemEventListener(this);
        setContentView(this.contentView);
        ScreenUtils.sizePopupWindow(this, context, 0.68, 0.42);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationFade);
        BitmapDrawable dw = new BitmapDrawable(context.getResources(),"");
        setBackgroundDrawable(dw);
        // The dismiss listener below sets alpha back to 1, so closing the popup restores the host
        // window. The context must be an Activity, since setWindowAlpha casts it.
        setWindowAlpha(0.5F,context);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0F,context);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = inputEdit.getText().toString().trim();
                // Whitespace-only input counts as empty because the text is trimmed first.
                if(TextUtils.isEmpty(value)){
                    ToastUtil.showToastWithDuration(context, "请输入或选择相关信息", Toast.LENGTH_SHORT);
                }else{
                    // A value already in the history is not added again, and the store is
                    // rewritten only when the list grows. The history keeps the trimmed value,
                    // while the listener below receives the untrimmed field text.
                    if(!HistoryInputPopup.this.values.contains(value)){
                        HistoryInputPopup.this.values.add(value);
                        HistoryInputPopup.this.valueStore.setValue(HistoryInputPopup.this.key, GsonUtils.toJsonStr(HistoryInputPopup.this.values));
                    }
                    listener.onValueSelected(key, inputEdit.getText().toString());
                }
            }
        });
    }

    private EditText inputEdit;
    private PreferenceStore valueStore;
    private String key;
    private List<String> values;
    private RecyclerView recyclerView;
    private Button confirmButton;
    private ValueSelectListener listener;
    private HistoryInputAdapter adapter;
    private View contentView;

    /**
     * 设置窗口透明度
     * @param f 透明度
     * @param context 上下文
     */
    private void setWindowAlpha(float f, Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onItemClick(View itemView, int pos) {
        // In delete mode, a tap on a delete icon removes the first equal entry and persists the
        // list. A tap anywhere else on a row only leaves delete mode. Both end with a full refresh
        // so the icons appear or vanish.
        if(adapter.isDeleteMode()){
            if(itemView.getId() == R.id.ivDelete){
                // Removes the first equal value from the shared list and rewrites the store.
                values.remove(adapter.getItem(pos));
                valueStore.setValue(key, GsonUtils.toJsonStr(values));
            }else{
                adapter.setDeleteMode(false);
            }
            adapter.notifyDataSetChanged();
        }else{
            // Outside delete mode a tap only fills the input; the value is reported only when
            // confirm is pressed.
            inputEdit.setText(adapter.getItem(pos));
        }
    }

    @Override
    public boolean onItemLongClick(View itemView, int pos) {
        // A long press on any row turns on delete mode for all rows at once, since each row's
        // binding reads the one adapter flag.
        adapter.setDeleteMode(true);
        adapter.notifyDataSetChanged();
        return false;
    }
}
