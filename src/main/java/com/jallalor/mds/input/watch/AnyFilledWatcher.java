/*
 * Rescans every TextView in the list on each text change and tells a FilledListener whether all of
 * them hold text. The before and after callbacks do nothing.
 */
package com.jallalor.mds.input.watch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

/**
 * 文本视图填充监听器（所有文本视图均有内容时为已填充）
 */
public class AnyFilledWatcher implements TextWatcher {
    private List<TextView> textViews; // 文本视图列表
    private FilledListener listener; // 监听器

    /**
     * 构造函数
     * @param listener 填充状态监听器
     * @param textViews 要监听的文本视图列表
     */
    public AnyFilledWatcher(FilledListener listener,List<TextView> textViews){
        this.textViews = textViews;
        this.listener = listener;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 检查是否所有文本视图都已填充（列表为空时为 false）
        boolean allFilled = false;
        Iterator<TextView> it = this.textViews.iterator();
        while(it.hasNext()){
            // One empty view ends the scan with false, whatever the views before it held. For
            // example, texts "a", "", "b" yield false at the second view.
            if(it.next().getText().length() <= 0){
                allFilled = false;
                break;
            }
            allFilled = true;
        }
        // 通知监听器填充状态变化
        this.listener.onFilledChanged(allFilled);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
