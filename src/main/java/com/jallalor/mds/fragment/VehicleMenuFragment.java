/*
 * Shows the list of vehicle menus for one diagnosis function and lets the user open a vehicle,
 * download or redownload it, or buy access to it. lazyLoad reads the fragment arguments and starts
 * DynamicMenuLoader. The loaded menus come back through onLoadMenuXmlDataResult, which filters
 * them against the vehicle database and the device restrictions, then fills the list and the side
 * index. Clicking an entry the user may use goes through selectVehicle to either loadVehicle or a
 * VehicleDownloadDialog. Clicking any other entry starts the purchase chain: buy dialog,
 * value-added info, pay-way popup, order placement, payment, then verification. Each step is
 * answered through one of the view or callback interfaces this class implements.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.BrandMenuAdapter;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.callback.MenuCallback;
import com.jallalor.mds.dialog2.BuyDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.dialog2.VehicleDownloadDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.pay.BooleanHolder;
import com.jallalor.mds.pay.PayResultListener;
import com.jallalor.mds.pay.PayThread;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.callback.DownloadCallback;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.httpbean.WeChatAppPayRequestBean;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.valueadded.PlaceOrderPresenter;
import com.jallalor.mds.sdk.valueadded.PlaceOrderView;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoApi;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoPresenter;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoView;
import com.jallalor.mds.sdk.valueadded.VerifyPayPresenter;
import com.jallalor.mds.sdk.valueadded.VerifyPayView;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.sort.LetterComparator;
import com.jallalor.mds.sort.SortIndexBuilder;
import com.jallalor.mds.sort.WaveSideBar;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.PayWayPopup;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds two menu lists. allMenus is the filtered, permission-marked source, and displayMenus is
 * the sorted copy the list shows. Both are refilled in place with clear and addAll rather than
 * reassigned, so the list object given to BrandMenuAdapter stays the same one.
 */
public class VehicleMenuFragment extends BaseContentFragment implements MenuView, DownloadCallback, ValueAddedInfoView, PlaceOrderView, PayResultListener, VerifyPayView {
    private VciDevice device;
    private IntentTitleLeader titleLeader;
    private String functionName;
    private String programPath;
    public ListView listView;
    private boolean viewCreated;
    private DynamicMenuLoader loadPresenter;
    private WaveSideBar sideBar;
    private BrandMenuAdapter menuAdapter;
    private boolean sorted = false;
    private Map<Integer, String> mapLeader;
    private List<VehicleMenu> allMenus;
    private String menuXmlPath;
    private String relativePath;
    private String countryName;
    private PayWayPopup buyPopup;
    /**
     * Index into displayMenus of the entry being opened or bought, or -1 for none. While it is -1,
     * cancelDownload does nothing.
     */
    private int selectedIndex = -1;
    private View rootView;
    private ValueAddedInfoApi orderPresenter;
    private PlaceOrderPresenter payPresenter;
    /**
     * Set by showValueAddedInfo from the server data. Both placeOrder and verifyPayResult send it,
     * so it must be set before a pay button is pressed.
     */
    private String orderNumber = null;
    private VerifyPayPresenter queryPresenter;
    private IWXAPI wxApi;
    private PayResultReceiver payResultReceiver;
    /**
     * Either "2" or "5", chosen by the buy dialog button and passed as the type argument of
     * getValueAddedInfo.
     */
    private String buyType;
    /**
     * HTML shown in the buy dialog's WebView. It is taken from the restriction entry's hint, and
     * only when that entry has impose type 5.
     */
    private String buyInfoHtml;
    /**
     * Starts true and is set false in onCreateView when there is no login user. When false,
     * onLoadMenuXmlDataResult grants every menu permission.
     */
    private boolean userLoggedIn = true;
    private PayThread aliPayHelper;
    /**
     * Receives the chosen vehicle in loadVehicle. It must be set through setCallback before any
     * entry is opened, or that call fails.
     */
    private MenuCallback callback;

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }

    private BuyDialog buyDialog = null;
    /**
     * Buttons of the PayWayPopup. The two pay buttons place the same order and differ only in the
     * fifth argument: "0" for btWxPay and "1" for btAliPay. ivShutDown asks for confirmation
     * before the popup is closed.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btWxPay://微信支付
                    payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251", sharedFileUtils.getUserToken(), orderNumber, "0", device.getVcisn());
                    break;
                case R.id.btAliPay://支付宝支付
                    payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251", sharedFileUtils.getUserToken(), orderNumber, "1", device.getVcisn());
                    break;
                case R.id.ivShutDown:
                    showConfirmDialog(getString(R.string.trial_version_msg_quit), getString(R.string.confirm), getString(R.string.cancle));
                    break;
            }
        }
    };
    private QuestionDialog confirmDialog = null;
    private List<VehicleMenu> displayMenus;
    VehicleDownloadDialog downloadDialog;

    /**
     * Builds a dialog that cannot be cancelled, showing buyInfoHtml in a WebView and offering two
     * purchase kinds. Either purchase button requests value-added info, whose answer arrives in
     * showValueAddedInfo. The close button only dismisses the dialog.
     */
    private void showBuyDialog(final int position) {
        selectedIndex = position;
        View dialogView = View.inflate(getContext(), R.layout.alert_buy_listview, null);
        WebView web = (WebView) dialogView.findViewById(R.id.webViewBuyInfo);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
        web.loadData(buyInfoHtml, "text/html;charset=UTF-8", null);
        tvMessage.setText(getString(R.string.trial_version_msg_tip2));
        BuyDialog.Builder builder = new BuyDialog.Builder(getContext());
        builder.setTitle(getActivity().getResources().
                getString(R.string.str_alert_info_caption));
        builder.setCustomView(dialogView);
        builder.setPositiveButton(getString(R.string.str_tip_buy_single), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buyType = "2";
                String s = displayMenus.get(selectedIndex).getVehicleNum();
                // The vehicle number must be at least 18 characters long. Characters 10 to 12 give
                // the brand code and 13 to 17 give the series code. For example, in a number like
                // ABCDEFGHIJKLMNOPQR, the brand code is KLM and the series code is NOPQR.
                String brandCode = s.substring(10, 13);
                String seriesCode = s.substring(13, 18);
                orderPresenter.getValueAddedInfo(AppConfig.apiBaseUrl, sharedFileUtils.getUserToken(), buyType, brandCode, seriesCode, "0", "0");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.str_tip_buy_formal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buyType = "5";
                orderPresenter.getValueAddedInfo(AppConfig.apiBaseUrl, sharedFileUtils.getUserToken(), buyType, "0", "0", "0", "5");
                dialog.dismiss();
            }
        });
        builder.setShutdownListener(new DialogInterface.OnClickListener() {
            @Override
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
     * Side index taps are forwarded to onSideBarIndexSelected. This must run before refreshList,
     * which writes the index letters into sideBar.
     */
    private void initSideBar(View view) {
        sideBar = (WaveSideBar) view.findViewById(R.id.sidrbar);
        //监听点击事件
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index, boolean isBig) {
                onSideBarIndexSelected(index, isBig);
            }
        });
    }


    /**
     * Keeps only menus that have a matching record, by Chinese caption equal to vehicle brand,
     * among the database rows for functionName. Each kept menu gets its flag, update mark, vehicle
     * number, installed version and download state. If the query returns null, the result is an
     * empty list.
     */
    private List<VehicleMenu> filterMenus(List<VehicleMenu> menus) {
        List<VehicleData> allVehicleData = VehicleDbManager.getInstance().queryByName(functionName);
        List<VehicleMenu> tempVehicleDataList = new ArrayList<>();
        for (int i = 0; i < menus.size(); i++) {
            VehicleMenu carInfo = menus.get(i);
            // Menus with display "false" are dropped, unless countryName is the literal 全部, in
            // which case hidden entries are kept too.
            if (!countryName.equals("全部")) {
                if (carInfo.getDisplay().equals("false")) {
                    continue;
                }
            }

            String path = carInfo.getPath();
            path = path.replace("\\", "/");
            // A life_cycle.txt in the vehicle directory marks the installed program as a test
            // build (lifeCycle 0). Without it, lifeCycle is 1.
            File fileTest = new File(programPath + File.separator + path + File.separator + "life_cycle.txt");
            if (fileTest.exists()) {
                carInfo.setLifeCycle(0);//测试版
            } else {
                carInfo.setLifeCycle(1);//正式版
            }
            String version = "";
            File vehicleFile = new File(programPath + File.separator + path + File.separator + "Car_Type_Num.txt");
            // Starts as needing a download. It is cleared only when a database record matches and
            // the installed version is not older than that record's maxver.
            carInfo.setNewDownLoad(true);
            if (vehicleFile.exists()) {
                // The version is the third comma-separated field of the first line of
                // Car_Type_Num.txt. With no file or no such field, version stays "" and the entry
                // counts as needing a download.
                List<String> lines = FileLineReader.readLinesAsCsv(vehicleFile);
                String[] fields = lines.isEmpty() ? new String[0] : lines.get(0).split(",");
                version = fields.length > 2 ? fields[2] : "";
                carInfo.setVersion(version);
            }
            if (allVehicleData == null) {
                return tempVehicleDataList;
            }
            for (int j = 0; j < allVehicleData.size(); j++) {
                VehicleData vehicleData = allVehicleData.get(j);
                if ((carInfo.getCaptionStrTable().getStrChinese().equals(vehicleData.getVehicleBrand()))) {
                    carInfo.setFlag(String.valueOf(vehicleData.getSmartormanual()));
                    carInfo.setIsupdate(vehicleData.getIsUpdate());
                    carInfo.setVehicleNum(vehicleData.getVehiclenum());
                    //比较版本
                    if (VersionUtil.isOlderThan(version, vehicleData.getMaxver())) {
                        carInfo.setNewDownLoad(true);
                    } else {
                        carInfo.setNewDownLoad(false);
                    }
                    tempVehicleDataList.add(carInfo);
                    break;
                }
            }
        }
        return tempVehicleDataList;
    }

    /**
     * Sets havePermission to true on every menu whose vehicle number is in the authorised list for
     * the device serial. It never clears a permission, so a menu granted earlier stays granted.
     */
    private void markPermissions() {
        List<String> vehicleList = VehicleAuthorManager.getInstance().queryAuthorNumbers(device.getVcisn());
        if (vehicleList.size() == 0 || device == null) {
            return;
        }
        for (int i = 0; i < allMenus.size(); i++) {
            String vehicle = allMenus.get(i).getVehicleNum();
            for (int j = 0; j < vehicleList.size(); j++) {
                if (vehicle.equals(vehicleList.get(j))) {
                    allMenus.get(i).setHavePermission(true);
                    break;
                }
            }
        }
    }

    /**
     * Registers the receiver for the fixed RequestBroadcast action, creating it on first use.
     * onDestroyView unregisters it.
     */
    private void registerPayReceiver() {
        if (payResultReceiver == null) {
            payResultReceiver = new PayResultReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jallalor.mds.fragment.RequestBroadcast");
        getActivity().registerReceiver(payResultReceiver, filter);
    }

    /**
     * Opens a vehicle whose program files are present. It sets the global login flag from
     * Volk.txt, removes any stale Scan_Info.txt, builds the title path and hands everything to
     * callback.onMenuItemSelected. vecilePath must end with a separator, because the file names
     * are appended directly to it.
     */
    private void loadVehicle(final int position, String vecilePath) {
        File tempFile = new File(vecilePath + "Volk.txt");
        if (tempFile.exists()) {
            AppConfig.isLoggedIn = true;
        } else {
            AppConfig.isLoggedIn = false;
        }
        File scanFile = new File(vecilePath + "Scan_Info.txt");
        if (scanFile.exists()) {
            scanFile.delete();
        }
        if (mapLeader == null) {
            mapLeader = new HashMap<>();
        }
        mapLeader.clear();
        // The title map starts from FileLineReader's shared indexed cache. It then gets one item
        // of the form caption==version, for example "X==1.2", with the test_version text added
        // when lifeCycle is 0.
        mapLeader.putAll(FileLineReader.indexedCache);

        if (displayMenus.get(position).getLifeCycle() == 0) {
            mapLeader = CommonUtils.appendItem(mapLeader, displayMenus.get(position).getCaption() +
                    "==" + displayMenus.get(position).getVersion() + getString(R.string.test_version));
        } else {
            mapLeader = CommonUtils.appendItem(mapLeader, displayMenus.get(position).getCaption()
                    + "==" + displayMenus.get(position).getVersion());
        }
        titleLeader.setMapLeader(mapLeader);
        titleLeader.setTitleString(displayMenus.get(position).getCaption());
        callback.onMenuItemSelected(displayMenus.get(position), titleLeader, vecilePath);
    }


    /**
     * A big index shows the full list in display order with permissions visible. A letter instead
     * re-sorts displayMenus alphabetically, hides permissions and scrolls to the first entry under
     * that letter. The getPositionForSection result is -1 when no entry has that letter, and the
     * list then stays where it is.
     */
    private void onSideBarIndexSelected(String index, boolean isBig) {
        if (isBig) {
            displayMenus.clear();
            SortIndexBuilder.sortForDisplay(allMenus);
            displayMenus.addAll(allMenus);
            sorted = true;
            menuAdapter.setShowPermission(true);
            menuAdapter.notifyDataSetChanged();
            listView.setSelection(0);
        } else {
            sorted = false;
            menuAdapter.setShowPermission(false);
            Collections.sort(displayMenus, new LetterComparator());
            menuAdapter.notifyDataSetChanged();
            //该字母首次出现的位置
            int position = menuAdapter.getPositionForSection(index.charAt(0));
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }

    /**
     * Decides what a tap on a permitted entry does. If a debug file is present, the vehicle opens
     * at once. If Car_Type_Num.txt is present, the entry opens unless it is flagged for a newer
     * download, in which case a download dialog is offered. If the file is absent, the download
     * dialog is shown with selectedIndex reset to -1, so cancelling it opens nothing.
     */
    private void selectVehicle(int position) {
        try {
            if (displayMenus == null || displayMenus.size() == 0 || position < 0) {
                return;
            }
            menuAdapter.setSelectedPosition(position);
            menuAdapter.notifyDataSetChanged();
            String dirPath = programPath + displayMenus.get(position).getPath() + File.separator;
            AppConfig.vinCode = dirPath;
            File file = new File(dirPath + "Car_Type_Num.txt");
            selectedIndex = position;
            if (DebugModeChecker.getInstance().checkDebugFile(dirPath)) {
                loadVehicle(position, dirPath);
            } else if (file.exists()) {
                // A Car_Type_Num.txt whose first line has fewer than three fields throws here. The
                // catch below then ends the selection without showing any dialog.
                String version = FileLineReader.readLinesAsCsv(file).get(0).split(",")[2];
                //显示为下载
                if (displayMenus.get(position).isNewDownLoad()) {
                    String pathStr = relativePath + displayMenus.get(position).getPath();
                    showDownloadDialog(displayMenus.get(position).getCaption(), false, getString(R.string.str_alert_info_vehicle_noupdate), pathStr);
                } else {
                    loadVehicle(position, dirPath);
                }
            } else {
                if (!file.exists()) {
                    selectedIndex = -1;
                    String dowloadStr = relativePath + displayMenus.get(position).getPath();
                    showDownloadDialog(displayMenus.get(position).getCaption(), false, getString(R.string.str_alert_info_vehicle_nodownload), dowloadStr);
                } else {
                    selectedIndex = -1;
                    String dowloadStr = relativePath + displayMenus.get(position).getPath();
                    showDownloadDialog(displayMenus.get(position).getCaption(), false, getString(R.string.str_alert_info_vehicle_nodownload), dowloadStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-press variant of selectVehicle. An installed vehicle is offered for redownload with
     * updateable set to true, which makes showDownloadDialog also pass selectedIndex to the
     * dialog. A vehicle that is not installed gets the normal download dialog.
     */
    private void redownloadVehicle(final int position) {
        if (displayMenus == null || displayMenus.size() == 0 || position < 0) {
            return;
        }
        menuAdapter.setSelectedPosition(position);
        menuAdapter.notifyDataSetChanged();
        String dirPath = programPath + displayMenus.get(position).getPath() + File.separator;
        AppConfig.vinCode = dirPath;
        File file = new File(dirPath + "Car_Type_Num.txt");
        selectedIndex = position;
        if (DebugModeChecker.getInstance().checkDebugFile(dirPath)) {
            loadVehicle(position, dirPath);
        } else if (file.exists()) {
            //显示为下载
            String pathStr = relativePath + displayMenus.get(position).getPath();
            showDownloadDialog(displayMenus.get(position).getCaption(), true, getString(R.string.str_alert_info_vehicle_redownload), pathStr);
        } else {
            selectedIndex = -1;
            String dowloadStr = relativePath + displayMenus.get(position).getPath();
            showDownloadDialog(displayMenus.get(position).getCaption(), false, getString(R.string.str_alert_info_vehicle_nodownload), dowloadStr);
        }
    }

    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            getActivity().unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    /**
     * Replaces the adapter made in lazyLoad with one built using the current sorted flag, then
     * fills the list through refreshList.
     */
    private void setupAdapter() {
        menuAdapter = new BrandMenuAdapter(getActivity(), displayMenus, menuXmlPath, true, sorted);
        listView.setAdapter(menuAdapter);
        menuAdapter.setShowPermission(true);
        refreshList();
    }

    @Override
    public void showValueAddedInfo(GetValueAddedInfoBean.DataBean dataBean) {
        String buyTitle = dataBean.getBuyTitle();
        orderNumber = dataBean.getOrderNumber();
        int amount = dataBean.getPrice();
        buyPopup = new PayWayPopup(getContext(), payClickListener, buyTitle, amount);
        buyPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onDeleteSuccess(int position) {
        // Resets the entry to a state that is not installed: no version, download needed, and the
        // non-test lifeCycle of 1.
        displayMenus.get(position).setVersion(null);
        displayMenus.get(position).setNewDownLoad(true);
        displayMenus.get(position).setLifeCycle(1);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFinish(VehicleData vehicleData) {
        int i = 0;
        int position = -1;
        for (; i < displayMenus.size(); i++) {
            if (displayMenus.get(i).getCaptionStrTable().getStrChinese().equals(vehicleData.getVehicleBrand())) {
                position = i;
                displayMenus.get(i).setVersion(vehicleData.getMaxver());
                displayMenus.get(i).setNewDownLoad(false);
                displayMenus.get(i).setLifeCycle(vehicleData.getLifecycle());
                break;
            }
        }
        if (position != -1 && isResumed() && !isHidden()) {
            listView.setSelection(position);
            selectVehicle(position);
        }

    }

    @Override
    public void onPaySuccess() {
        queryPresenter.verifyPayResult(AppConfig.apiBaseUrl, sharedFileUtils.getUserToken(), orderNumber);
    }

    @Override
    public void cancelDownload() {
        if (selectedIndex != -1) {
            String dirPath = programPath + displayMenus.get(selectedIndex).getPath() + File.separator;
            loadVehicle(selectedIndex, dirPath);
        }
    }

    /**
     * Asks before closing the pay-way popup. Yes dismisses both this dialog and buyPopup, and No
     * dismisses only this dialog. It is reached from the popup's close button, so buyPopup is set
     * at that point.
     */
    public void showConfirmDialog(String content, String sureTitle, String cancelTitle) {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(content);
        builder.setYesButton(sureTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buyPopup.dismiss();
                dialog.dismiss();
            }
        });
        builder.setNoButton(cancelTitle, new DialogInterface.OnClickListener() {
            @Override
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
     * Receives the pay result broadcast registered in registerPayReceiver.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                }
            }
            // A missing Code extra reads as 10 and falls through every case. Code 0 shows the
            // success toast and verifies the order. Codes -1 and -2 both show the failure toast.
            // Any other value does nothing.
            int capp = intent.getIntExtra("Code", 10);
            switch (capp) {
                case 0:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_success), Toast.LENGTH_SHORT);
                    queryPresenter.verifyPayResult(AppConfig.apiBaseUrl, sharedFileUtils.getUserToken(), orderNumber);
                    break;
                case -1:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_failue), Toast.LENGTH_SHORT);
                    break;
                case -2:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_failue), Toast.LENGTH_SHORT);
                    break;

            }
        }
    }

    @Override
    public void onPlaceOrder(PlaceOrderBean orderBean) {
        int payType = orderBean.getData().getPayType();
        switch (payType) {
            case 0:
                registerPayReceiver();
                if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_unexit), Toast.LENGTH_SHORT);
                } else {
                    WeChatAppPayRequestBean requestBean = orderBean.getData().getWechatAppPayRequest();
                    PayReq req = new PayReq();
                    req.appId = requestBean.getAppid();
                    req.partnerId = requestBean.getPartnerid();
                    req.prepayId = requestBean.getPrepayid();
                    req.packageValue = requestBean.getAppPackage();
                    req.nonceStr = requestBean.getNoncestr();
                    req.timeStamp = requestBean.getTimestamp();
                    req.sign = requestBean.getSign();
                    wxApi.sendReq(req);
                }
                break;
            case 1:
                aliPayHelper = new PayThread(this);
                String aliPayRequest = orderBean.getData().getAliAppPayRequest();
                aliPayHelper.startPay(aliPayRequest);
                break;
            default:
                break;
        }
        if (buyPopup != null) {
            buyPopup.dismiss();
        }
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.showLoading(getActivity(), getString(R.string.str_alert_load_data),
                false, false, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.include_viewpager;
    }

    @Override
    protected void lazyLoad() {
        if (viewCreated && userVisible) {
            Bundle bundle = getArguments();
            menuXmlPath = bundle.getString("LoadMenuXmlPath");
            programPath = bundle.getString("DiagnosisProgramPath");
            functionName = bundle.getString("FunctionName");
            countryName = bundle.getString("CountryName");
            // When the path contains All/, its last four characters are cut off, which assumes the
            // path ends with All/. For example, "/a/b/All/" becomes "/a/b/".
            if (programPath.contains("All/")) {
                programPath = programPath.substring(0, programPath.length() - 4);
            }
            if (menuXmlPath.contains("All/")) {
                relativePath = menuXmlPath.substring(0, menuXmlPath.length() - 4);
            } else {
                relativePath = menuXmlPath;
            }
            // Strips the StoragePaths.menuDir prefix, so menuXmlPath must begin with that
            // directory. The result is prefixed to entry paths to name downloads.
            relativePath = relativePath.substring(StoragePaths.menuDir.length(), relativePath.length());
            menuAdapter = new BrandMenuAdapter(getActivity(), displayMenus, menuXmlPath, true, sorted);
            listView.setAdapter(menuAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 过滤快速重复点击
                    if (ClickFilter.checkClick(parent, 500L) != 1) {
                        return;
                    }
                    // Entries without permission open the buy dialog instead of the vehicle. The
                    // same rule applies to long presses below.
                    if (displayMenus.get(position).isHavePermission()) {
                        selectVehicle(position);
                    } else {
                        showBuyDialog(position);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    if (displayMenus.get(position).isHavePermission()) {
                        redownloadVehicle(position);
                    } else {
                        showBuyDialog(position);
                    }
                    return true;
                }
            });
            loadPresenter = new DynamicMenuLoader(getContext(), this);
            loadPresenter.loadMenu(menuXmlPath, programPath, false);
        }
    }

    /**
     * Rebuilds displayMenus from allMenus in display order and feeds each entry's sort letter to
     * SortIndexBuilder to make the side index. It then scrolls to the first entry whose directory
     * exists under programPath.
     */
    public void refreshList() {
        List<VehicleMenu> dataList = new ArrayList<>();
        displayMenus.clear();
        SortIndexBuilder.presort(allMenus);
        dataList.addAll(allMenus);
        SortIndexBuilder.sortForDisplay(dataList);
        displayMenus.addAll(dataList);
        sorted = true;
        // 收集各条目的排序字母作为侧边栏索引
        ArrayList<String> sortIndexes = new ArrayList<>();
        for (VehicleMenu item : displayMenus) {
            sortIndexes.add(item.getSortLetter());
        }
        String[] indexItems = SortIndexBuilder.buildIndexItems(sortIndexes);
        sideBar.setIndexItems(indexItems);
        boolean isFind = false;
        int position = -1;
        // position counts up from -1, so it equals the index of the first entry whose directory
        // exists. For example, the third entry gives 2. If no directory exists, isFind stays false
        // and the scroll is skipped.
        for (VehicleMenu item : displayMenus) {
            position++;
            String pathStr = item.getPath();
            File tempFile = new File(programPath + File.separator + pathStr);
            if (tempFile.exists()) {
                isFind = true;
                break;
            }
        }
        if (position != -1 && isFind == true) {
            listView.setSelection(position);
        }
        if (menuAdapter != null) {
            menuAdapter.setShowPermission(sorted);
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AppConfig.isLoggedIn = false;
        rootView = view;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        viewCreated = true;
        displayMenus = new ArrayList<>();
        allMenus = new ArrayList<>();
        orderPresenter = new ValueAddedInfoPresenter(this);
        payPresenter = new PlaceOrderPresenter(this);
        queryPresenter = new VerifyPayPresenter(this);
        titleLeader = new IntentTitleLeader();
        mapLeader = new HashMap<>();
        listView = (ListView) view.findViewById(R.id.listView);
        if (C90Application.getInstance().getLoginUser() != null) {
            device = VciDeviceHelper.getCurrentDevice(sharedFileUtils);
        } else {
            userLoggedIn = false;
        }
        // lazyLoad runs before initSideBar. The menu load it starts must therefore not reach
        // refreshList before sideBar is assigned.
        lazyLoad();
        initSideBar(view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterPayReceiver();
    }


    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menus) {
        if (menus == null) {
            return;
        }
        allMenus.clear();
        allMenus.addAll(filterMenus(menus));
        String json = sharedFileUtils.getVciImpose();
        // Every menu is granted permission when there is no restriction JSON, the JSON is "[]", no
        // user is logged in, or there is no device. Otherwise only the restriction entry with this
        // device's serial counts.
        if (TextUtils.isEmpty(json) || json.equals("[]") || !userLoggedIn || device == null) {
            for (int i = 0; i < allMenus.size(); i++) {
                allMenus.get(i).setHavePermission(true);
            }
        } else {
            List<DeviceRestrictTypeBean> accreditedDevices = GsonUtils.fromJson(
                    json, new TypeToken<List<DeviceRestrictTypeBean>>() {
                    }.getType());
            for (int i = 0; i < accreditedDevices.size(); i++) {
                if (accreditedDevices.get(i).getVcisn().equals(device.getVcisn())) {
                    // Impose type 5 limits access to the authorised vehicle list and supplies the
                    // buy dialog text. Any other type grants every menu. If no entry matches the
                    // serial, permissions are left as they were.
                    if (accreditedDevices.get(i).getImposeType() == 5) {
                        buyInfoHtml = accreditedDevices.get(i).getHint();
                        markPermissions();
                    } else {
                        for (int j = 0; j < allMenus.size(); j++) {
                            allMenus.get(j).setHavePermission(true);
                        }
                    }
                }
            }
        }
        setupAdapter();
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The API object is recreated and the app id registered on every start, before any WeChat
        // payment is sent in onPlaceOrder.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void showMenuLoading() {
        LoadingDialog.showLoading(getActivity(),
                "",
                false,
                false,
                null);
    }

    @Override
    public void onVerifyFinished() {
        if (buyPopup != null) {
            buyPopup.dismiss();
        }
        EventBus.getDefault().post(new BooleanHolder(true));
        markPermissions();
        displayMenus.clear();
        SortIndexBuilder.sortForDisplay(allMenus);
        displayMenus.addAll(allMenus);
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Clears any loading dialog before showing the download dialog, which reports back to this
     * fragment as its DownloadCallback. Only the updateable form receives selectedIndex. The other
     * form passes an empty string in its place.
     */
    public void showDownloadDialog(String caption, boolean updateable, String message, String strCarType) {
        LoadingDialog.dismissLoading();
        if (updateable) {
            downloadDialog = new VehicleDownloadDialog(getActivity(), caption, updateable, message, strCarType, functionName, selectedIndex);
        } else {
            downloadDialog = new VehicleDownloadDialog(getActivity(), caption, "", message, strCarType, functionName);
        }
        downloadDialog.setCallback(this);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }
}
