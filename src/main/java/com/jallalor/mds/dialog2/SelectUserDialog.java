/*
 * Lets the user pick one of the accounts listed in a LoginBean and log in with it. The list comes
 * from the constructor's LoginBean, a tap records the chosen row, and confirm passes that row's
 * username and password to a LoginPresenter created in initViews with this dialog as its
 * LoginView. The presenter answers through onLoginResult, which hands the result to the
 * UserSelectedListener and dismisses. Apart from isAutoLogin and getSharedFileUtils, which use the
 * PreferenceStore, the other LoginView methods return null or do nothing.
 */
package com.jallalor.mds.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.UserSelectAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.httpbean.LoginUserInfo;
import com.jallalor.mds.sdk.account.LoginPresenter;
import com.jallalor.mds.sdk.contract.LoginView;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectUserDialog extends Dialog implements View.OnClickListener, LoginView
{
    /**
     * Item taps go through ClickFilter with a 500 ms window. Only a result of 1 highlights the row
     * and records it as the selection, so filtered taps leave the previous choice in place.
     */
    private OnItemEventListener mItemEventListener = new OnItemEventListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            if (ClickFilter.isClickNotFilter(view, 500L) != 1)
            {
                return;
            }
            adapter.setSelectedPosition(position);
            selectedIndex = position;
        }

        @Override
        public boolean onItemLongClick(View view, int position)
        {
            // Returning false leaves long presses unhandled.
            return false;
        }
    };
    private RecyclerView recyclerView;
    private UserSelectAdapter adapter;
    private Button cancelButton;
    private Button confirmButton;
    private LoginBean loginBean;
    private Context context;
    /**
     * Filled once from the LoginBean; selectedIndex indexes into it.
     */
    private List<LoginUserInfo> userList = new ArrayList<>();
    /**
     * -1 means no row has been chosen yet, and confirm refuses to log in while it stays -1.
     */
    private int selectedIndex = -1;

    private LoginPresenter presenter;

    public SelectUserDialog(@NonNull Context context, LoginBean loginBean, PreferenceStore sharedFileUtils)
    {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.dialog_select_user_name);
        this.context = context;
        this.loginBean = loginBean;
        // Stored before initViews, and read later by isAutoLogin and getSharedFileUtils.
        this.sharedFileUtils = sharedFileUtils;
        CommonUtils.setDialogWindowSize(this, context, 0.7, 0.5);
        initViews();
    }

    private void initViews()
    {
        presenter = new LoginPresenter(context, this);
        cancelButton = findViewById(R.id.btn_select_user_cancel);
        confirmButton = findViewById(R.id.btn_select_user_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.select_user_recycler);

        // With a null LoginBean the list stays empty, so no row can be chosen and confirm only
        // shows the prompt.
        if (loginBean != null)
        {
            userList.addAll(loginBean.getUserInfoList());

        }
        adapter = new UserSelectAdapter(context, userList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Adds 10 pixels of space below every row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.bottom = 10;

            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setItemEventListener(mItemEventListener);
    }

    @Override
    public String getServerUrl()
    {
        return null;
    }


    @Override
    public boolean isAutoLogin() {
        // Auto-login follows isPasswordStatus of the PreferenceStore passed to the constructor.
        return sharedFileUtils.isPasswordStatus();
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        return sharedFileUtils;
    }
    public void setUserSelectedListener(UserSelectedListener listener)
    {
        this.listener = listener;
    }

    private PreferenceStore sharedFileUtils;
    private UserSelectedListener listener;

    public interface UserSelectedListener
    {
        void onUserSelected(String accountNumber, LoginBean loginBean);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_select_user_cancel:
                dismiss();
                break;
            case R.id.btn_select_user_confirm:
                if (selectedIndex != -1)
                {

                    // Logs in with the selected row's username and password, fixed service values
                    // from AppConfig and a literal code string. The dialog stays open until
                    // onLoginResult.
                    presenter.loginWithCredentials(
                            AppConfig.imsClientNewUrl,
                            "0180251",
                            AppConfig.passwordLoginServiceNo,
                            AppConfig.userToken,
                            userList.get(selectedIndex).getUsername(),
                            userList.get(selectedIndex).getPassword());
                }
                else
                {
                    // Without a selection, a fixed prompt toast is shown and no login request is
                    // made.
                    ToastUtil.showToastText(context, "请选择一个用户");
                    return;
                }
                break;
        }
    }

    /**
     * Does nothing; only onLoginResult notifies the listener and closes the dialog.
     */
    @Override
    public void onLoginSuccess(LoginBean loginBean)
    {
    }

    /**
     * Forwards the presenter's string and LoginBean to the listener, if there is one, then
     * dismisses in every case.
     */
    @Override
    public void onLoginResult(String s, LoginBean loginBean)
    {
        if (listener != null)
        {
            listener.onUserSelected(s, loginBean);
        }
        dismiss();
    }

    @Override
    public void setAccount(String s)
    {

    }

    @Override
    public String getPassword2()
    {
        return null;
    }

    @Override
    public String getAccount()
    {
        return null;
    }

    @Override
    public String getLoginType()
    {
        return null;
    }

    @Override
    public Activity getActivity()
    {
        return null;
    }

    @Override
    public Dialog getHttpRequestProgress()
    {
        return null;
    }

    @Override
    public void loginAgain()
    {
    }
}
