/*
 * Shows a full-screen popup that lists business scopes in a RecyclerView and lets the user tick
 * scopes and save them. The scope list given to the constructor is handed to the adapter, and each
 * item tap flips that entry's checked flag in the same list before the rows are refreshed. Tapping
 * the right-hand title area collects the adapter's checked scopes, joins their names with commas,
 * passes the string to the registered listener and then dismisses the popup. The constructor needs
 * an Activity context because it sets the host window's alpha.
 */
package com.jallalor.mds.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.BusinessScopeAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.storeinfomation.bean.ScopeListBean;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;

import java.util.List;

public class BusinessScopePopupWindow extends PopupWindow {

    /**
     * Item clicks write 1 or 0 into each entry's checked flag in this list, which is the one
     * handed to the adapter.
     */
    private List<ScopeListBean.ScopesBean> scopes;
    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private BusinessScopeAdapter adapter;
    /**
     * Stays null until setOnScopeSelectedListener is called, and until then a save tap returns
     * without doing anything.
     */
    private OnScopeSelectedListener scopeListener;

    /**
     * The context must be an Activity, because initViews calls setWindowAlpha, which casts it.
     */
    public BusinessScopePopupWindow(Context context, List<ScopeListBean.ScopesBean> scopes) {
        super(context);
        this.context = context;
        this.scopes = scopes;
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_business_scope_popupwindow, null, false);
        setContentView(contentView);
        // MATCH_PARENT in both directions makes the popup cover the whole window it is shown over.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationFade);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        setOutsideTouchable(true);
        // Alpha 1f keeps the activity fully opaque, but setWindowAlpha still adds the dim-behind
        // flag.
        setWindowAlpha(1f, context);
        doNothing();
        recyclerView = contentView.findViewById(R.id.business_scope_recyclerview);
        TextView title = contentView.findViewById(R.id.tvMainTitle);
        Button done = contentView.findViewById(R.id.bnRight);
        title.setText(context.getString(R.string.store_item11));
        done.setText("保存");
        done.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Puts a 25-pixel gap above every row, including the first one.
                outRect.top = 25;
            }
        });
        adapter = new BusinessScopeAdapter(context, scopes);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The listener sits on the linearRight container rather than on the bnRight button, so the
        // whole right-hand area acts as Save.
        contentView.findViewById(R.id.linearRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ScopeListBean.ScopesBean> checkedScopes = adapter.getCheckedScopes();
                // A null list or a missing listener ends the tap silently: no toast is shown and
                // the popup stays open.
                if(checkedScopes == null || scopeListener == null) return;
                if(checkedScopes.size() == 0){
                    ToastUtil.showToastText(context, context.getString(R.string.scope_not_select));
                    return;
                }
                // Joins the names with commas and no trailing separator. Checked scopes named A, B
                // and C give "A,B,C", and a single scope gives just its name.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < checkedScopes.size(); i++) {
                    builder.append(checkedScopes.get(i).getName());
                    if(i != checkedScopes.size() - 1){
                        builder.append(",");
                    }
                }
                scopeListener.onScopeSelected(builder.toString());
                // The popup closes only after a non-empty selection has been delivered; the empty
                // case returns earlier and keeps it open.
                BusinessScopePopupWindow.this.dismiss();
            }
        });
        adapter.setItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Toggles the flag: 1 becomes 0, and any other value becomes 1. The full refresh
                // then redraws every row.
                if(scopes.get(position).getChecked() == 1){
                    scopes.get(position).setChecked(0);
                }else{
                    scopes.get(position).setChecked(1);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    private void doNothing() {
    }

    /**
     * 设置Activity窗口的透明度
     */
    public void setWindowAlpha(float bgAlpha, Context context) {
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // FLAG_DIM_BEHIND is added on every call and never cleared in this class. lp.alpha sets
        // the opacity of the whole activity window.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void setOnScopeSelectedListener(OnScopeSelectedListener listener){
        scopeListener = listener;
    }

    /**
     * Receives the comma-separated names of the checked scopes.
     */
    public interface OnScopeSelectedListener{
        void onScopeSelected(String scopeStr);
    }
}
