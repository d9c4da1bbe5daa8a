/*
 * Modal dialog that shows a VIN read elsewhere and asks the user to enter and confirm it. The read
 * value, or 空 when it is null or empty, can be tapped to copy it into the input. Confirm accepts
 * only a non-empty 17-character entry, hands it to the listener, hides the soft keyboard and
 * closes. setCancelable(false) in onCreate leaves confirm as the dialog's own way out.
 */
package com.jallalor.mds.isuzuj3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util2.ScreenUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;

/**
 * VIN（车辆识别号）输入对话框
 * 用于输入和验证VIN码
 */
public class VinInputDialog extends Dialog {

    /**
     * 构造函数（VIN输入）
     * @param context 上下文
     * @param inputVin 初始输入的VIN码
     * @param listener VIN输入监听器
     */
    public VinInputDialog(Context context, String inputVin, VinInputListener listener) {
        super(context, R.style.dialogStyle);
        // The context is kept for inflating, toasts and the input method service, all used after
        // construction.
        this.context = context;
        this.vin = inputVin;
        this.listener = listener;
    }

    private Context context;
    private String vin;
    private VinInputListener listener;
    private Button confirmButton;
    private EditText vinInput;
    private TextView readVinView;

    /**
     * 隐藏键盘
     * @param v 点击的视图
     */
    private void hideKeyboard(View v){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 设置视图
     */
    private void setupViews(){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_isuzuj3_check_vin_dialog,null);
        setContentView(view);
        confirmButton = (Button) view.findViewById(R.id.btConfirm);
        vinInput = (EditText) view.findViewById(R.id.etInputVin);
        readVinView = (TextView) view.findViewById(R.id.tvReadVin);
        // Copying the 空 text by tap gives a one-character entry, which the length check below
        // rejects.
        if(TextUtils.isEmpty(vin)){
            readVinView.setText("空");
        }else{
            readVinView.setText(vin);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = vinInput.getText().toString();
                if(TextUtils.isEmpty(input)){
                    ToastUtil.showToastWithDuration(context, "请点击VIN码，确认！", Toast.LENGTH_SHORT);
                }else if(input.length() != 17){
                    ToastUtil.showToastWithDuration(context, "请输入正确VIN码！", Toast.LENGTH_SHORT);
                }else{
                    // The listener gets the raw text before the keyboard is hidden and the dialog
                    // closes.
                    listener.onVinInput(input);
                    hideKeyboard(v);
                    VinInputDialog.this.dismiss();
                }
            }
        });
        readVinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vinInput.setText(readVinView.getText().toString());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.sizeDialog(this, context, 0.68, 0.33);
        setCancelable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.2F;
        setupViews();
    }
}
