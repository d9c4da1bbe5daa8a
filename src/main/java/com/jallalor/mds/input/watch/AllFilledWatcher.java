/*
 * Runs on every text change of the field it is attached to and rescans all fields rather than
 * tracking the change. It reports two flags to a FillStateListener: whether every EditText in the
 * list holds text, and whether lastInput holds text. The before and after callbacks are empty.
 */
package com.jallalor.mds.input.watch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * 全部填充监听器
 */
public class AllFilledWatcher implements TextWatcher {
    private List<EditText> editTexts; // 输入框列表
    private FillStateListener listener; // 监听器
    private EditText lastInput; // 最后输入的输入框

    /**
     * 构造函数（全部填充）
     * @param listener 填充状态监听器
     * @param editTexts 要监听的输入框列表
     * @param lastInput 最后输入的输入框
     */
    public AllFilledWatcher(FillStateListener listener, List<EditText> editTexts, EditText lastInput){
        this.editTexts = editTexts;
        this.listener = listener;
        this.lastInput = lastInput;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 检查所有输入框和最后一个输入框是否填充完成
        boolean allFilled = false;
        for(EditText e : this.editTexts){
            // The scan stops at the first empty field with false. An empty list never enters the
            // loop, so allFilled stays false, and a null lastInput gives lastFilled false instead
            // of failing.
            if(e.getText().length() <= 0){
                allFilled = false;
                break;
            }else{
                allFilled = true;
            }
        }
        boolean last = false;
        if(this.lastInput != null && this.lastInput.getText().length() > 0){
            last = true;
        }
        // 通知监听器填充状态变化
        this.listener.onFillStateChanged(allFilled,last);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
