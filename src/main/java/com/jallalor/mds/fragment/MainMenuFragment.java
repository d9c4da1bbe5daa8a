/*
 * Shows a paged 3-column grid of menu entries loaded from menu XML and marks some as locked from
 * stored per-device restriction data. It either opens DiagnosisActivity for an unlocked entry or
 * runs a purchase flow for a locked one. The purchase chain runs as follows: buy dialog, then the
 * value-added info request, then the pay-way popup, then placing the order, then WeChat or Alipay
 * payment, then verifying the payment, and finally unlocking every entry. orderNumber is set by
 * the info response and reused by the order and verify calls, so those calls must happen in that
 * order. Unlocking can also come from an EventBus BooleanHolder event or from becoming visible
 * when needRefresh is set.
 */
package com.jallalor.mds.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.DiagnosisActivity;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.adapter.SpecialFuncAdapter;
import com.jallalor.mds.pay.PayResultListener;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.WeChatAppPayRequestBean;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoView;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoApi;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoPresenter;
import com.jallalor.mds.sdk.valueadded.PlaceOrderView;
import com.jallalor.mds.sdk.valueadded.PlaceOrderPresenter;
import com.jallalor.mds.sdk.valueadded.VerifyPayPresenter;
import com.jallalor.mds.sdk.valueadded.VerifyPayView;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.decoration.SpacingItemDecoration;
import com.jallalor.mds.dialog2.BuyDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.pay.BooleanHolder;
import com.jallalor.mds.pay.PayThread;
import com.jallalor.mds.view.PayWayPopup;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for the menu loader and for the value-added, place-order and verify-pay
 * presenters, and as the Alipay result listener for PayThread; each presenter calls back into the
 * matching method here.
 */
public class MainMenuFragment extends BaseContentFragment implements MenuView, ValueAddedInfoView,
        PlaceOrderView, PayResultListener, VerifyPayView {
    private boolean trialMode = false;//是否为试用模式
    /**
     * Backing list shared with the adapter; it holds real entries followed by padding entries, so
     * only the first menuCount positions are real.
     */
    private List<VehicleMenu> menus = new ArrayList<>();
    private SpecialFuncAdapter menuAdapter;
    private RecyclerView recyclerView;
    /**
     * Number of real menu entries before padding, set by padMenuList; clicks at or beyond this
     * position are ignored.
     */
    private int menuCount = 0;
    /**
     * Cell size in pixels, measured once from the RecyclerView; zero means not yet measured.
     */
    private int itemWidth = 0, itemHeight = 0;
    private DynamicMenuLoader menuPresenter;
    private String loadMenuXmlPath, diagnosisProgramPath;
    private IntentTitleLeader intentTitleLeader;
    private Map<Integer, String> titleMap;
    private String menuXmlDirPath;
    private String diagnosisDirPath;
    private VerifyPayPresenter payResultPresenter;
    private ValueAddedInfoApi orderPresenter;
    private PlaceOrderPresenter payPresenter;
    /**
     * Order number from the last value-added info response; placeOrder and verifyPayResult both
     * send it, so it must be set before the popup buttons or payment callbacks run.
     */
    private String orderNumber = null;
    /**
     * Chinese captions of the locked functions for the current device, or null when nothing is
     * locked; markPermissions reads it.
     */
    private List<String> restrictedFunctions = null;
    /**
     * HTML hint for the current device, shown in the buy dialog's WebView.
     */
    private String restrictHint = null;
    private VciDevice vciDevice;
    private PayWayPopup buyPopupWindow;
    private PayThread aliPayTask;
    private IWXAPI wxApi;
    private PayResultReceiver payResultReceiver;
    private boolean needRefresh = false;
    private BuyDialog buyDialog = null;
    /**
     * Handles the pay-way popup buttons: the two pay buttons place the same order and differ only
     * in the pay-type argument ("0" or "1"). onPlaceOrder switches on the pay type echoed back in
     * the response.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btWxPay://调起微信付款
                    payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251", sharedFileUtils.getGuid(),
                            orderNumber, "0", vciDevice.getVcisn());
                    break;
                case R.id.btAliPay://调起支付宝付款
                    payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251", sharedFileUtils.getGuid(),
                            orderNumber, "1", vciDevice.getVcisn());
                    break;
                // The close button does not dismiss the popup itself; it asks first, and only the
                // confirm button of that dialog dismisses buyPopupWindow.
                case R.id.ivShutDown://取消购买试用软件退出
                    showConfirmDialog(getString(R.string.trial_version_msg_quit), getResources().
                            getString(R.string.confirm), getResources().getString(R.string.cancle));

                    break;
            }
        }
    };
    private QuestionDialog confirmDialog = null;

    /**
     * 自定义点击退出按钮的确认对话框
     *
     * @param msg  提示框内容
     * @param conf 确认按钮内容
     * @param canl 取消按钮内容
     */
    public void showConfirmDialog(final String msg, String conf, String canl) {
        // The dialog is non-cancelable, so it closes only through one of its two buttons.
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(msg);
        // Confirming closes both the pay-way popup and this dialog; it assumes buyPopupWindow was
        // created by showValueAddedInfo, which is the only place the close button can come from.
        builder.setYesButton(conf, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                buyPopupWindow.dismiss();
                dialog.dismiss();
            }
        });
        builder.setNoButton(canl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.setOwnerActivity(getActivity());
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }


    /**
     * 购买正式版提示框     * title：网页形式的提示内容   msg：文字提示内容
     */
    private void showBuyDialog(String pos, String neg, String title, String msg) {
        // The title argument is HTML loaded into the WebView, while msg is plain text in the
        // TextView; setupAdapter passes restrictHint as the title and null as the negative label.
        View view = View.inflate(getActivity(), R.layout.alert_buy_listview, null);
        WebView webView = (WebView) view.findViewById(R.id.webViewBuyInfo);
        TextView tv = (TextView) view.findViewById(R.id.tvMessage);
        tv.setText(msg);
        webView.loadData(title, "text/html;charset=UTF-8", null);
        BuyDialog.Builder builder = new BuyDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.str_alert_info_caption));
        builder.setCustomView(view);
        // Accepting starts the purchase chain: the value-added info request answers through
        // showValueAddedInfo, which opens the pay-way popup.
        builder.setPositiveButton(pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               //正式版购买
                orderPresenter.getValueAddedInfo(AppConfig.apiBaseUrl,
                        sharedFileUtils.getGuid()
                        , "5"
                        , "0"
                        , "0"
                        , "0"
                        , "5");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(neg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setShutdownListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        buyDialog = builder.create();
        buyDialog.setOwnerActivity(getActivity());
        buyDialog.setCancelable(false);
        buyDialog.setCanceledOnTouchOutside(false);
        buyDialog.show();
    }

    /**
     * Receives the value-added info answer: it keeps the order number for the later order and
     * verify calls, then shows the pay-way popup with the title and price. A freshly inflated
     * layout serves only as the anchor view, and the popup is placed at the bottom center.
     */
    @Override
    public void showValueAddedInfo(GetValueAddedInfoBean.DataBean result) {
        String buyTitle = result.getBuyTitle();
        orderNumber = result.getOrderNumber();
        int price = result.getPrice();
        View rootView = getLayoutInflater().inflate(getLayoutId(), null);
        buyPopupWindow = new PayWayPopup(getActivity(), buyClickListener, buyTitle, price);
        buyPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Called by PayThread after an Alipay payment succeeds; it verifies the order on the server,
     * and the answer comes back through onVerifyFinished.
     */
    @Override
    public void onPaySuccess() {
        //调用订单绑定接口
        payResultPresenter.verifyPayResult(AppConfig.apiBaseUrl, sharedFileUtils.getGuid(), orderNumber);
    }

    /**
     * Progress dialog the presenters show during HTTP requests; it is not cancelable by the user.
     */
    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.showLoading(getActivity(), getString(R.string.str_alert_load_data), false, false, null);
    }

    /**
     * Pay type 0 goes through WeChat and type 1 through Alipay, and any other value does nothing
     * except close the popup. The WeChat result arrives later as a broadcast to PayResultReceiver,
     * and the Alipay result arrives through onPaySuccess.
     */
    @Override
    public void onPlaceOrder(PlaceOrderBean result) {

        int type = result.getData().getPayType();
        switch (type) {
            case 0:
                // The receiver is registered before the app check, so it stays registered even
                // when WeChat is missing; it is removed only in onDestroy.
                registerPayReceiver();
                //检测是否安装微信且支持
                boolean isWXAppInstalledAndSupported = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
                // Every PayReq field is copied unchanged from the server's prepay response, so the
                // server's signature stays valid.
                if (isWXAppInstalledAndSupported) {
                    //调用微信接口进行支付 具体参数参考WeChatAppPayRequestBean
                    final WeChatAppPayRequestBean weChatAppPayRequestBean = result.getData().getWechatAppPayRequest();
                    PayReq req = new PayReq();
                    req.appId = weChatAppPayRequestBean.getAppid();//应用ID
                    req.partnerId = weChatAppPayRequestBean.getPartnerid();//商家ID
                    req.prepayId = weChatAppPayRequestBean.getPrepayid();//预支付码
                    req.packageValue = weChatAppPayRequestBean.getAppPackage();
                    req.nonceStr = weChatAppPayRequestBean.getNoncestr();//随机字符串
                    req.timeStamp = weChatAppPayRequestBean.getTimestamp();//时间戳
                    req.sign = weChatAppPayRequestBean.getSign();//签名
                    wxApi.sendReq(req);
                } else {
                    //提示
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_unexit),
                            Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                //启用支付宝后台异步请求
                aliPayTask = new PayThread(this);
                //调用支付宝接口进行支付 参数为AliAppPayRequest
                aliPayTask.startPay(result.getData().getAliAppPayRequest());
                break;
        }
        // The popup is closed whichever pay type was chosen.
        if (buyPopupWindow != null) {
            buyPopupWindow.dismiss();
        }
    }

    /**
     * Presenters are created, and the menu load starts, before the RecyclerView and its layout
     * manager are set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initPresenters();
        initRecyclerView(rootView);
        return rootView;
    }

    /**
     * Unregisters the WeChat result receiver registered in onPlaceOrder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPayReceiver();
    }

    /**
     * Rebuilds the grid from freshly loaded menu data: it locks the restricted entries, pads the
     * list, then builds the adapter.
     */
    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> listTmp) {

        menus.clear();
       /*加载菜单权限*/
        markPermissions(listTmp);
        // 12 is one page of 4 rows by 3 columns, matching the height / 4 and width / 3 cell sizes
        // below.
        List<VehicleMenu> listVeh = padMenuList(listTmp, 12);
        menus.addAll(listVeh);
        // On the first load the view may not be measured yet, so sizing waits 300 ms. For example,
        // a grid 800 px high and 600 px wide gives 200 x 200 cells. Later loads reuse the stored
        // size.
        if (itemHeight == 0) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    itemHeight = recyclerView.getMeasuredHeight() / 4;
                    itemWidth = recyclerView.getMeasuredWidth() / 3;
                    setupAdapter();
                }
            }, 300);
        }else {
            setupAdapter();
        }
        // Closes the loading dialog opened by showMenuLoading.
        LoadingDialog.dismissLoading();
    }

    /**
     * EventBus delivery on the main thread; an enabled holder unlocks every entry that has a
     * caption table and redraws the grid. It assumes the adapter already exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BooleanHolder aliPay) {
        if (aliPay.getEnabled()) {
            for (int i = 0; i < menus.size(); i++) {
                if (menus.get(i).getCaptionStrTable() != null) {
                    menus.get(i).setHavePermission(false);
                }
            }
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the page becomes visible and needRefresh is set, it unlocks the entries the same way as
     * onVerifyFinished.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("setUserVisibleHint", isVisibleToUser + "");
        if (isVisibleToUser && needRefresh) {
            for (int i = 0; i < menus.size(); i++) {
                if (menus.get(i).getCaptionStrTable() != null) {
                    menus.get(i).setHavePermission(false);
                }
            }
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMenuLoading() {
        LoadingDialog.showLoading(getActivity(), getString(R.string.wait_hint), false, false, null);
    }

    /**
     * Runs only for a logged-in user. It reads the stored JSON restriction list and finds the
     * entry whose serial matches the current VCI device. That device counts as locked when
     * imposeType > 0 and surplusTime <= 0. If several entries match, the last one wins.
     */
    private void loadRestrictions() {
        if (C90Application.getInstance().getLoginUser() != null) {
            //读取限制功能信息
            String listStr = sharedFileUtils.getVciImpose();
            // An empty string or an empty JSON array "[]" means no restrictions, so both fields
            // are cleared.
            if (!TextUtils.isEmpty(listStr) && !listStr.equals("[]")) {
                vciDevice = VciDeviceHelper.getVciDevice(sharedFileUtils);
                // Without a known device, the fields keep their previous values.
                if (vciDevice == null) {
                    return;
                }
                List<DeviceRestrictTypeBean> restrictInfoList = GsonUtils.fromJson(listStr,
                        new TypeToken<List<DeviceRestrictTypeBean>>(){}.getType());
                for (int i = 0; i < restrictInfoList.size(); i++) {
                    if (restrictInfoList.get(i).getVcisn().equals(vciDevice.getVcisn())) {
                        if ((restrictInfoList.get(i).getImposeType() > 0 && restrictInfoList.get(i).getSurplusTime() <= 0)) {
                            restrictHint = restrictInfoList.get(i).getHint();
                            restrictedFunctions = restrictInfoList.get(i).getImposeFunctions();
                        } else {
                            restrictHint = null;
                            restrictedFunctions = null;
                        }
                    }
                }
            } else {
                restrictHint = null;
                restrictedFunctions = null;
            }
        }
    }

    /**
     * 根据外部读取目录参数，在初始化Presenter前，给相关参数赋值
     */
    private void readArguments() {
        // Both paths come from the fragment arguments and are later used as prefixes for the
        // sub-menu paths in setupAdapter.
        Bundle bundle = getArguments();
        loadMenuXmlPath = bundle.getString("LoadMenuXmlPath");
        diagnosisProgramPath = bundle.getString("DiagnosisProgramPath");
    }

    /**
     * readArguments must run first, because loadMenu uses the paths it sets.
     */
    private void initPresenters() {
        readArguments();

        menuPresenter = new DynamicMenuLoader(getContext(), this);
        payPresenter = new PlaceOrderPresenter(this);
        payResultPresenter = new VerifyPayPresenter(this);
        orderPresenter = new ValueAddedInfoPresenter(this);
        // The menu result comes back through onLoadMenuXmlDataResult, which applies
        // restrictedFunctions through markPermissions.
        menuPresenter.loadMenu(loadMenuXmlPath, diagnosisProgramPath, trialMode);
        //注册到微信
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        //获取限菜单
        loadRestrictions();
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSpecilFun);
        // Three columns, matching the width / 3 cell size and the row padding in padMenuList.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));
    }

    /**
     * Marks an entry as locked (havePermission = true) when its Chinese caption equals a
     * restricted function name. Entries that match nothing keep their current flag, and a null or
     * empty list changes nothing.
     */
    private void markPermissions(List<VehicleMenu> listTmp) {
        if (restrictedFunctions != null && restrictedFunctions.size() != 0) {
            for (int i = 0; i < restrictedFunctions.size(); i++) {
                String s = restrictedFunctions.get(i);
                for (int j = 0; j < listTmp.size(); j++) {
                    if (s.equals(listTmp.get(j).getCaptionStrTable().getStrChinese())) {
                        listTmp.get(j).setHavePermission(true);
                    }
                }
            }
        }
    }

    /**
     * Uses a single receiver instance, created on first use, for broadcasts that carry the WeChat
     * pay result code.
     */
    private void registerPayReceiver() {//注册微信支付返回消息广播
        if (payResultReceiver == null) {
            payResultReceiver = new PayResultReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jallalor.mds.fragment.RequestBroadcast");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        getActivity().registerReceiver(payResultReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 用空菜单项补齐列表
     * @param listTmp 菜单列表
     * @param maxItemCount 每页显示的Item项数
     * @return 补齐后的菜单列表
     */
    private List<VehicleMenu> padMenuList(List<VehicleMenu> listTmp, int maxItemCount) {
        // A single empty VehicleMenu instance is added for every padding slot, and listTmp itself
        // is changed and returned.
        VehicleMenu veh = new VehicleMenu();
        //数据少，就直接填满
        if (listTmp.size() <= maxItemCount) {
            // A short list is filled to one full page; for example, 7 entries get 5 padding
            // entries, so 12 cells are shown and menuCount is 7.
            menuCount = listTmp.size();
            for (int i = 0; i < maxItemCount - menuCount; i++) {
                listTmp.add(veh);
            }
        } else if (listTmp.size() > maxItemCount) { //数据多，填满最后一行
            menuCount = listTmp.size();
            // A longer list is only padded to complete its last row; for example, 14 entries give
            // 14 % 3 = 2, so 1 padding entry is added for 15 cells.
            int modVal = listTmp.size() % 3;
            if (modVal != 0) {
                for (int i = 0; i < 3 - modVal; i++) {
                    listTmp.add(veh);
                }
            }
        }
        return listTmp;
    }

    /**
     * Creates a new adapter on every menu load, using the measured cell size, and sets its click
     * handling.
     */
    private void setupAdapter() {
        menuAdapter = new SpecialFuncAdapter(getActivity(), menus, loadMenuXmlPath, itemWidth, itemHeight);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or beyond menuCount are padding cells and ignore clicks.
                if (menuCount > position) {
                    // A locked entry opens the buy dialog instead of navigation.
                    if (menus.get(position).isHavePermission())//无权限
                    {
                        showBuyDialog(getString(R.string.str_tip_buy_formal), null, restrictHint, getString(R.string.trial_version_msg_tip1));
                    } else {

                        String subDirName = menuAdapter.getItem(position).getCaption();
                        String subDirNameStrTabCH = menuAdapter.getItem(position).getCaptionStrTable().getStrChinese();

                        // Sub-menu paths are the base path plus the entry path plus a separator;
                        // for example, a base "/m/" and path "ABS" give "/m/ABS/".
                        menuXmlDirPath = loadMenuXmlPath + menuAdapter.getItem(position).getPath() + File.separator;
                        diagnosisDirPath = diagnosisProgramPath + menuAdapter.getItem(position).getPath() + File.separator;
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionName", subDirNameStrTabCH);//chineseName
                        bundle.putString("LoadMenuXmlPath", menuXmlDirPath);
                        bundle.putString("DiagnosisProgramPath", diagnosisDirPath);
                        /*发送标题*/
                        intentTitleLeader = new IntentTitleLeader();
                        titleMap = null;
                        if (titleMap == null) {
                            titleMap = new HashMap<Integer, String>();
                        }
                        titleMap.clear();
                        // The static indexedCache is cleared and reseeded with just this caption,
                        // so the title trail starts again from this menu level. titleMap copies it
                        // and then gets a "caption==version" entry added.
                        FileLineReader.indexedCache.clear();
                        FileLineReader.indexedCache = CommonUtils.appendItem(FileLineReader.indexedCache, subDirName);
                        titleMap.putAll(FileLineReader.indexedCache);
                        titleMap = CommonUtils.appendItem(titleMap, menuAdapter.getDatas().get(position).getCaption()
                                + "==" + menuAdapter.getDatas().get(position).getVersion());
                        intentTitleLeader.setMapLeader(titleMap);
                        intentTitleLeader.setTitleString(subDirName);
                        // DiagnosisActivity receives the function name, both sub-paths and the
                        // title trail through the bundle.
                        bundle.putSerializable("titleLeader", intentTitleLeader);
                        Intent intentDiagnosis = new Intent();
                        intentDiagnosis.setClass(getActivity(), DiagnosisActivity.class);
                        intentDiagnosis.putExtras(bundle);
                        startActivity(intentDiagnosis);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    /**
     * Does nothing if no receiver was registered, and clearing the field lets a later registration
     * create a new receiver.
     */
    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            getActivity().unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    /**
     * Called when payment verification finishes. It unlocks every entry that has a caption table
     * and redraws the grid, so all locked functions open.
     */
    @Override
    public void onVerifyFinished() {
        for (int i = 0; i < menus.size(); i++) {
            if (menus.get(i).getCaptionStrTable() != null) {
                menus.get(i).setHavePermission(false);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the WeChat pay result broadcast, reading the result code from the "Code" extra.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                }
            }
            // A missing extra defaults to 10, which matches no case, so nothing happens.
            int code = intent.getIntExtra("Code", 10);
            switch (code) {
                case -1://支付失败
                    ToastUtil.showToastWithDuration(MainMenuFragment.this.getActivity(),
                            getString(R.string.weixin_failue), 0);
                    break;
                // Only success starts verification, using the orderNumber kept from
                // showValueAddedInfo.
                case 0://支付成功
                    ToastUtil.showToastWithDuration(MainMenuFragment.this.getActivity(),
                            getString(R.string.weixin_success), 0);
                    //调用订单绑定接口
                    payResultPresenter.verifyPayResult(AppConfig.apiBaseUrl, sharedFileUtils.getGuid(), orderNumber);
                    break;
                // Cancellation shows the same failure message as code -1.
                case -2://取消支付
                    ToastUtil.showToastWithDuration(MainMenuFragment.this.getActivity(),
                            getString(R.string.weixin_failue), 0);
                    break;
            }
        }
    }
}
