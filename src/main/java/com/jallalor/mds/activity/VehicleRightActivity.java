/*
 * Drives vehicle-model selection and the start of diagnosis. Menu levels are stacked as list views
 * in menuContainer, filled from DtcDatabase or from XML loaded by DynamicMenuLoader. Choosing a
 * leaf or scan entry sets activePath, then runs VCI connection (startActivate), the device status
 * and first-use registration check (checkDeviceStatus) and startDiagnosis, whose loaded config
 * comes back in loadVciConfigSuccess. That callback primes the shared AnalysePresenter, writes
 * queued demo bin files one per MainHandler round, and starts analysis. notifyActiveResult then
 * opens the next screen or retries the next function unit, and a purchase path handles WeChat and
 * Alipay orders.
 */
package com.jallalor.mds.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.VehicleMenuAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.callback.CloseCallback;
import com.jallalor.mds.dialog2.BuyDialog;
import com.jallalor.mds.dialog2.DownloadDialog;
import com.jallalor.mds.dialog2.EditTextDialog;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.dialog2.TimingDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.feedback.FeedbackActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.pay.BooleanHolder;
import com.jallalor.mds.pay.PayResultListener;
import com.jallalor.mds.pay.PayThread;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.analyse.presenter.ActivePresenter;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.analyse.presenter.DeviceCheckPresenter;
import com.jallalor.mds.sdk.b.vciload.VciConfigLoader;
import com.jallalor.mds.sdk.b.vciview.ProgressView;
import com.jallalor.mds.sdk.b.vciview.VciConfigView;
import com.jallalor.mds.sdk.b.vciview.VciView;
import com.jallalor.mds.sdk.ble.BleConnectionManager;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.callback.DownloadCallback;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.DeviceStatusBean;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VciRegisterInfo;
import com.jallalor.mds.sdk.httpbean.WeChatAppPayRequestBean;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.presenter.ResourceUpdatePresenter;
import com.jallalor.mds.sdk.presenter.VinDbDownloadView;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.DynamicMenu;
import com.jallalor.mds.sdk.protocol.JsonData;
import com.jallalor.mds.sdk.protocol.JsonFunctionType;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.protocol.ReloadPathBean;
import com.jallalor.mds.sdk.protocol2.BluetoothTransferClient;
import com.jallalor.mds.sdk.protocol2.ProgressInfo;
import com.jallalor.mds.sdk.account.FirstUseRegisterPresenter;
import com.jallalor.mds.sdk.contract.VciRegisterView;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.menu.VciCfgLoader;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.Callback2;
import com.jallalor.mds.sdk.upgrade.model.VciInfo;
import com.jallalor.mds.sdk.usb.UsbDataTransfer;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.util.CacheData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util.PageStore;
import com.jallalor.mds.sdk.valueadded.PlaceOrderPresenter;
import com.jallalor.mds.sdk.valueadded.PlaceOrderView;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoApi;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoPresenter;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoView;
import com.jallalor.mds.sdk.valueadded.VerifyPayPresenter;
import com.jallalor.mds.sdk.valueadded.VerifyPayView;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.AppDemoBin;
import com.jallalor.mds.sdk.xml.model.VCICfg;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.jallalor.mds.view.PayWayPopup;
import com.jallalor.mds.view.TitleBar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the callback interfaces of the presenters it creates and passes itself to each of
 * them (menus, VCI config, value-added info, ordering, pay verification, VIN database download,
 * permissions, registration), so most of the flow resumes in the overridden methods below rather
 * than in direct calls.
 */
public class VehicleRightActivity extends AnalyseActivity implements
		MenuView, VciView, ProgressView, VciConfigView, ValueAddedInfoView,
		PlaceOrderView, PayResultListener, VerifyPayView, Callback2,
		VinDbDownloadView, DownloadCallback, PermissionCallback, VciRegisterView {

	/**
	 * Holds one inflated list per menu level. Child index equals depth, so the last child is the
	 * level on screen; the back key and the title bar's back button remove that last child.
	 */
	private FrameLayout menuContainer;

	/**
	 * Insertion index for the next level and, in step with it, the number of stacked lists; back
	 * handling resets it to the index of the removed child, so the next addMenuLevel reuses that
	 * slot.
	 */
	private int menuLevel = 0;
	/**
	 * True once a scan-type entry ("auto", "scan" or "scan_group") was chosen, false after a
	 * concrete model leaf; notifyActiveResult and startAnalyse branch on it.
	 */
	private boolean scanMode = false;
	/**
	 * rootMenu comes from the intent and supplies the caption and version written to the diagnosis
	 * log; scanMenu is the last scan-type entry chosen and is set back to null on every list tap.
	 */
	private VehicleMenu rootMenu, scanMenu;
	/**
	 * Children shown after a flag or mode choice, read from the database by forward code in
	 * dynamic mode or taken from the menu's child list otherwise.
	 */
	private List<VehicleMenu> currentMenus;

	/**
	 * Page stack kept through PageStore: it starts null, grows by one menu code for each entered
	 * level or activation, and shrinks on back and after an activation result.
	 */
	private Map<Integer, String> pageMap;
	/**
	 * Breadcrumb of captions for the entered levels; each change is pushed to the path text view
	 * through saveTitleMapToCache.
	 */
	private Map<Integer, String> titleMap = new HashMap<>();
	private IntentTitleLeader titleLeader = new IntentTitleLeader();

	private String activeName = null;
	/**
	 * programPath is the model package root from the intent; activePath is the system folder
	 * chosen from it and is the base for NoBluetooth, VCICfg.xml, reload and demo bin paths.
	 */
	private String programPath, activePath = "", baseProgramPath, vehicleNum;
	/**
	 * vciConfig is kept from loadVciConfigSuccess and later supplies the ECU flashing list;
	 * newVciConfig is reloaded only after a failed activation, to count its function units.
	 */
	private VCICfg vciConfig, newVciConfig;
	/**
	 * Queue of demo bin files still to write; writeAppDemoBin removes one entry per call until it
	 * is empty.
	 */
	private List<AppDemoBin> appDemoBinList;

	/**
	 * Only used in function mode: index into the loaded top-level menus whose children are shown
	 * first.
	 */
	private int selectedIndex;
	/**
	 * Intent flag "function_type"; when set, the database is not opened and the first shown level
	 * is the children of the entry at selectedIndex.
	 */
	private boolean functionType;
	private String countryName;
	/**
	 * When null, "scan" entries are hidden from every level and a scan choice ends in the no-match
	 * message instead of the scan warning.
	 */
	private RouteMenuTable routeMenu;

	// "1"为手动模式，"0"为OBD模式
	private String operationMode = "0";
	/**
	 * True when DebugModeChecker finds no debug file under programPath; passed to the menu loader
	 * and to the function screen.
	 */
	private boolean encrypted = false;
	/**
	 * True when DtcDatabase opened successfully; selects database-driven levels (forward codes)
	 * over XML child lists.
	 */
	private boolean dynamicMenuMode = false;
	/**
	 * False when a NoBluetooth marker file exists; notifyActiveResult then skips its connection
	 * check.
	 */
	private boolean bluetoothRequired = true;
	/**
	 * Position of the chosen scan entry within its level, forwarded as "list_child_id" to the scan
	 * screens.
	 */
	private int selectedChildId;
	/**
	 * Index of the function unit tried last; reset to 0 in startDiagnosis and raised on each
	 * failed activation.
	 */
	private int retryCount;

	/**
	 * Purchase type sent to the value-added info request, set by the buttons of
	 * showTrialBuyDialog.
	 */
	private String buyType;
	/**
	 * Order number returned by the server in showValueAddedInfo; used for placing the order and
	 * for both pay verifications.
	 */
	private String orderNumber = null;
	/**
	 * Serial of the connected VCI, captured in hideLoading and sent with each order.
	 */
	private String vciSn;

	private DynamicMenuLoader menuPresenter;
	private ActivePresenter activePresenter;
	private DeviceCheckPresenter deviceCheckPresenter;
	private ValueAddedInfoApi orderPresenter;
	private PlaceOrderPresenter paymentPresenter;
	private VerifyPayPresenter orderQueryPresenter;
	/**
	 * Shared Bluetooth connector singleton; its connection state decides whether startActivate
	 * connects or goes straight to the device check.
	 */
	private BluetoothConnector vciManager;
	/**
	 * Shared analysis singleton; configured in loadVciConfigSuccess and fed dialog answers through
	 * its data stream.
	 */
	private AnalysePresenter diagnosisManager;
	private VciConfigLoader flashController;
	/**
	 * Database that is opened in onCreate; its success decides dynamicMenuMode.
	 */
	private DtcDatabase menuManager;

	/**
	 * Created in onStart; onPlaceOrder uses it to check the WeChat app and send the pay request.
	 */
	private IWXAPI wxApi;
	private PayThread aliPay;
	/**
	 * Created lazily in registerPayResultReceiver and released in onDestroy.
	 */
	private PayResultReceiver payResultReceiver;
	private PayWayPopup purchasePopup;

	private BuyDialog ownerDialog = null;
	private QuestionDialog quitDialog = null;
	private QuestionDialog confirmDialog = null;
	private Dialog feedbackDialog = null;
	private WaitDialog errorDialog = null;
	private DownloadDialog vinDownloadDialog;

	@Override
	public int getPermissionsRequestCode() {
		return 10006;
	}

	@Override
	public String[] getPermissions() {
		return new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
		};
	}

	@Override
	public void requestPermissionsFail() {

	}

	/**
	 * Reached after the location permissions from getPermissions were granted through
	 * mPermissionHelper; starts the Bluetooth connection to the bound device.
	 */
	@Override
	public void requestPermissionsSuccess() {
		connectBluetoothDevice();
	}

	/**
	 * Order matters: the views must exist before menus are added, intent extras must be read
	 * before programPath is used by the debug check, the database open and the menu load, and
	 * loadMenu runs last because its results use the presenters built here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		readIntentExtras();

		// A debug file under programPath turns encryption off for menu and package loading.
		encrypted = !DebugModeChecker.getInstance().checkDebugFile(programPath);

		activePresenter = new ActivePresenter(this);
		deviceCheckPresenter = new DeviceCheckPresenter(this);
		orderPresenter = new ValueAddedInfoPresenter(this);
		paymentPresenter = new PlaceOrderPresenter(this);
		orderQueryPresenter = new VerifyPayPresenter(this);
		vciManager = BluetoothConnector.getInstance();
		// 动态权限申请
		mPermissionHelper = new PermissionRequester(this, this);

		AesUtil.getAuthStatus(programPath);
		menuManager = DtcDatabase.getInstance();
		// Function mode never uses the database; otherwise dynamic mode holds only if the database
		// opens with the current encryption setting.
		if (functionType) {
			dynamicMenuMode = false;
		} else {
			dynamicMenuMode = menuManager.open(programPath, encrypted);
		}

		// Clears the page stack left by an earlier visit before any level is pushed.
		PageStore.clearPages();

		// The shared analysis instance is reset here, since it outlives this activity.
		diagnosisManager = AnalysePresenter.getInstance();
		diagnosisManager.init();

		flashController = new VciConfigLoader(this);

		loadMenu();
	}

	@Override
	public void onStart() {
		super.onStart();
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 加载菜单
	 */
	private void loadMenu() {
		// Dynamic mode builds the first level right away from the database root version and closes
		// the loading dialog here; otherwise DynamicMenuLoader parses programPath asynchronously
		// and the list arrives in onLoadMenuXmlDataResult. setDynamicMenu(null) drops any dynamic
		// menu kept from an earlier activation.
		showMenuLoading();
		// 当支持动态化菜单时
		if (dynamicMenuMode) {
			List<VehicleMenu> menuList = menuManager
					.getVehicleMenus(DtcDatabase.dbVersion);
			addMenuLevel(menuContainer, menuList, null, true);
			LoadingDialog.dismiss();
		} else {
			menuPresenter = new DynamicMenuLoader(getActivity(), this);
			menuPresenter.setDynamicMenu(null);
			menuPresenter.loadMenu(programPath, programPath, encrypted);
		}
	}

	/**
	 * Root level: byFlag is true, so a tap on one of its entries goes through handleMenuFlag.
	 */
	private void showMenuList(List<VehicleMenu> ms) {
		addMenuLevel(menuContainer, ms, null, true);
	}

	@Override
	public void showMenuLoading() {
		LoadingDialog.show(getActivity(), "", false, false, null);
	}

	/**
	 * 菜单加载完毕
	 */
	@Override
	public void onLoadMenuXmlDataResult(List<VehicleMenu> ms) {
		// In function mode the chosen top-level entry is skipped and its children form the first
		// level; byFlag stays true either way.
		if (functionType) {// 直接进Leader页
			addMenuLevel(menuContainer, ms.get(selectedIndex).getChilds(),
					null, true);
		} else {
			showMenuList(ms);
		}
		LoadingDialog.dismiss();
	}

	/**
	 * 构建子菜单列表对应的UI
	 * 
	 * @param container
	 * @param ms
	 *            子菜单列表
	 * @param path
	 */
	private void addMenuLevel(View container, List<VehicleMenu> ms,
			final String path, final boolean byFlag) {
		// Copies the entries, leaving out "scan" items when no route was matched, so the adapter
		// never shows a scan option that could only lead to the no-match message.
		final List<VehicleMenu> menus = new ArrayList<VehicleMenu>();

		for (VehicleMenu m : ms) {
			if (routeMenu == null && m != null
					&& "scan".equals(m.getVw_key())) {
				// 如果是匹配失败或者是点的无车型
				continue;
			}
			menus.add(m);
		}

		// Any loading dialog still open from a menu load or mode choice is closed before the new
		// list appears.
		LoadingDialog.dismiss();

		View menuView = LayoutInflater.from(context).inflate(
				R.layout.include_listview3, null);
		// The view stays hidden until the entry animation starts, then becomes visible after being
		// added.
		menuView.setVisibility(View.GONE);
		ListView listViewThree = (ListView) menuView
				.findViewById(R.id.listViewThree);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		menuView.setLayoutParams(lp);

		VehicleMenuAdapter adapter = new VehicleMenuAdapter(context, menus,
				dynamicMenuMode);
		listViewThree.setAdapter(adapter);

		listViewThree
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// ClickFilter returns 1 only for a tap that passes its 500 ms check; any
						// other value drops the tap.
						if (ClickFilter.checkClick(parent, 500L) != 1)
							return;
						// Clearing scanMenu on each tap keeps an earlier scan choice from steering
						// startDiagnosisOrScan and startScanProgressActivity when a normal model
						// is picked now.
						if (scanMenu != null)
							scanMenu = null;
						onMenuItemSelected(menus, position, path, byFlag);

					}
				});
		Animation a = AnimationUtils.loadAnimation(context,
				R.anim.dialog_in_animation);
		menuView.startAnimation(a);
		((ViewGroup) container).addView(menuView, menuLevel);
		menuView.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
		// Example: with two levels shown menuLevel is 2, so a third is inserted at index 2 and
		// menuLevel becomes 3; back removes index 2 and sets menuLevel to 2 again.
		menuLevel++;
	}

	/**
	 * 车型菜单点击某一项的响应函数
	 * 
	 * 此处需要根据车型菜单列表中的flag判断是否显示手动诊断及OBD诊断，然后设置诊断模式operationMode,再进入诊断菜单
	 * 
	 * @param menuList
	 *            车型菜单列表
	 * @param position
	 *            所选择的车型菜单的位置
	 * @param path
	 *            车型菜单的path
	 * @param byFlag
	 *            是否根据菜单的flag选择模式
	 */
	private void onMenuItemSelected(final List<VehicleMenu> menuList,
			final int position, String path, final boolean byFlag) {
		// At the root path is null, so backPath becomes the text "null/", which handleNonScanItem
		// later strips out.
		String backPath = path + File.separator;
		// Any exception while handling the tap (for example a missing vw_key) is printed and the
		// tap has no further effect.
		try {
			// Scan-type entries bypass the menu tree and go straight to activation with scanMode
			// set, so the later flow leads to the scan screens.
			if (menuList.get(position).getVw_key().equals("auto")
					|| menuList.get(position).getVw_key().equals("scan")
					|| menuList.get(position).getVw_key().equals("scan_group")) {// 当车型选择页选择的是自动扫描时
				selectedChildId = position;

				activeName = menuList.get(position).getCaption(dynamicMenuMode);
				scanMenu = menuList.get(position);
				// 设置标记，在点击车型名称后根据此标记可判断是进入单系统流程还是扫描流程
				scanMode = true;
				// "auto" uses the SCAN folder under the package root; "scan" and "scan_group" use
				// the package root with a trailing separator.
				if (menuList.get(position).getVw_key().equals("auto"))
					activePath = programPath + File.separator + "SCAN";
				else {
					activePath = programPath + File.separator;
				}

				// When activation is required and missing, checkActive returns false and nothing
				// more happens here.
				if (!activePresenter.checkActive()) {// 此处为必须激活
					return;
				}
				if (!TextUtils.isEmpty(menuList.get(position).getActiveNote()))
					showActiveNoteDialog(menuList.get(position)
							.getActiveNote());
				else
					startActivate();

				return;
			}
			// In dynamic mode an entry with no path is a branch whose children come from the
			// database, and an entry with a path is a concrete model.
			if (dynamicMenuMode) {
				// 支持动态化菜单
				if (menuList.get(position).getPath() == null // 当前子菜单无path属性
						|| menuList.get(position).getPath().equals("")) {
					// The caption and menu code are recorded before descending, so back handling
					// can remove them level by level.
					titleMap = CommonUtils.appendItem(titleMap, menuList
							.get(position).getCaption(dynamicMenuMode));

					pageMap = PageStore.addPage(pageMap, menuList.get(position)
							.getMenuCode());

					if (titleMap != null) {
						titleLeader.setMapLeader(titleMap);
						saveTitleMap(titleMap);
					}

					// getForward gives the database version code under which the children of this
					// entry are stored.
					int versionCode = menuList.get(position).getForward();
					List<VehicleMenu> subMenus = menuManager
							.getVehicleMenus(versionCode);
					// 判断是否标记位使用
					if (byFlag) {
						handleMenuFlag(menuList.get(position));
					} else {
						backPath += menuList.get(position).getPath();
						addMenuLevel(menuContainer, subMenus, backPath, false);
					}
				}// 为车型最后一级子菜单配置了path，则代表点击到具体车型了，path对应该车型的配置文件
				else {
					// The item path is joined to programPath directly, with no separator added
					// here.
					activePath = programPath
							+ menuList.get(position).getPath();
					// 这里修改车型名称，保存到tab及诊断项目列表上
					activeName = menuList.get(position).getCaption(
							dynamicMenuMode);
					scanMode = false;
					// 存在NoBluetooth标记文件时不需要蓝牙连接
					File oldFlag = new File(programPath + File.separator
							+ "NoBluetooth");
					File newFlag = new File(activePath + File.separator
							+ "NoBluetooth");
					// A NoBluetooth marker in either the package root or the chosen system folder
					// turns off reconnection and starts diagnosis without the activation check.
					if (oldFlag.exists() || newFlag.exists()) {
						bluetoothRequired = false;
						// 停止重连
						BluetoothConnector.getInstance().setReconnectEnabled(
								false);
						startDiagnosis();
					} else {
						bluetoothRequired = true;
						BluetoothConnector.getInstance().setReconnectEnabled(
								true);
						if (!activePresenter.checkActive()) {
							return;
						}
						if (operationMode.equals("1"))// 即判断手动的flag值,是否要激活
							startDiagnosis();// 此处如果选的手动模式则不激活
						else {
							pageMap = PageStore.addPage(pageMap, menuList.get(
									position).getMenuCode());
							startActivate();
						}
					}
				}

			} else {
				// XML-driven menus take the same leaf-or-branch decision through their child
				// lists.
				handleNonScanItem(menuList, position, backPath, byFlag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An entry with no children but a path is a leaf: it sets activePath and starts diagnosis or
	 * activation. Any other entry is a branch that records breadcrumb and page, then opens its
	 * children, through the flag check when byFlag is set.
	 */
	private void handleNonScanItem(final List<VehicleMenu> menuList,
			final int position, String backPath, boolean byFlag) {
		if ((menuList.get(position).getChilds() == null
				|| menuList.get(position).getChilds().size() == 0)
				&& menuList.get(position).getPath() != null) {

			// 激活
			activePath = programPath + File.separator
					+ backPath + menuList.get(position).getPath();
			// Removes the "null/" segment produced at the root. Example: programPath "/p",
			// backPath "null/", item path "A" gives "/p/null/A", which becomes "/p//A".
			activePath = activePath.replaceAll("null/", File.separator);
			activeName = menuList.get(position).getCaption(dynamicMenuMode);
			scanMode = false;
			// 存在NoBluetooth标记文件时不需要蓝牙连接
			File oldFlag = new File(programPath + File.separator
					+ "NoBluetooth");
			File newFlag = new File(activePath + File.separator
					+ "NoBluetooth");
			if (oldFlag.exists() || newFlag.exists()) {
				bluetoothRequired = false;
				// 停止重连
				BluetoothConnector.getInstance().setReconnectEnabled(false);
				startDiagnosis();
			} else {
				bluetoothRequired = true;
				BluetoothConnector.getInstance().setReconnectEnabled(true);
				if (!activePresenter.checkActive()) {
					return;
				}

				// In manual mode diagnosis starts directly without activation; otherwise the menu
				// code is pushed and activation begins.
				if (operationMode.equals("1")) {
					startDiagnosis();
				} else {
					pageMap = PageStore.addPage(pageMap, menuList.get(position)
							.getMenuCode());
					startActivate();
				}
			}
		} else {
			// Branch entry: the caption and menu code are pushed first, so the opened level can be
			// undone by back handling.
			titleMap = CommonUtils.appendItem(titleMap, menuList.get(position)
					.getCaption(dynamicMenuMode));

			pageMap = PageStore.addPage(pageMap, menuList.get(position)
					.getMenuCode());
			if (titleMap != null) {
				saveTitleMap(titleMap);
			}

			// Only root-level taps pass byFlag; deeper levels just append the entry path to
			// backPath and open the children.
			if (byFlag) {
				handleMenuFlag(menuList.get(position));
			} else {
				backPath += menuList.get(position).getPath();
				addMenuLevel(menuContainer, menuList.get(position).getChilds(),
						backPath, false);
			}
		}
	}

	/**
	 * Built when a restricted VCI has no uses left. The server hint is shown as HTML, and each
	 * button requests value-added info for its purchase type, which ends in showValueAddedInfo.
	 */
	private void showTrialBuyDialog(String hintStr) {
		// 此处标准化的列表自定义购买窗口
		View customPage = View.inflate(context, R.layout.alert_buy_listview,
				null);

		WebView wvBuyInfo = (WebView) customPage.findViewById(R.id.webViewBuyInfo);
		TextView tvMessage = (TextView) customPage.findViewById(R.id.tvMessage);
		wvBuyInfo.loadData(hintStr, "text/html;charset=UTF-8", null);
		tvMessage.setText(getString(R.string.trial_version_msg_tip1));


		final BuyDialog.Builder builder = new BuyDialog.Builder(context);
		builder.setTitle(getActivity().getResources().getString(
                R.string.str_alert_info_caption));
		builder.setContentView(customPage);
		builder.setPositiveButton(getString(R.string.str_tip_buy_single),
                new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						buyType = "2";
						// Requires vehicleNum of at least 18 characters. Example:
						// "ABCDEFGHIJKLMNOPQR" gives bNum "KLM" (index 10 to 12) and vNum "NOPQR"
						// (index 13 to 17).
						String bNum = vehicleNum.substring(10, 13);
						String vNum = vehicleNum.substring(13, 18);
						orderPresenter.getValueAddedInfo(
								AppConfig.apiBaseUrl,
								mSharedFileUtils.getUserId(), buyType, bNum,
								vNum, "0", "0");

						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.str_tip_buy_formal),
                new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						// The second purchase option sends zeros for both numbers and a fixed last
						// argument, so it does not depend on vehicleNum.
						buyType = "5";

						orderPresenter.getValueAddedInfo(
								AppConfig.apiBaseUrl,
								mSharedFileUtils.getUserId(), buyType, "0",
								"0", "0", "5");
						dialog.dismiss();
					}
				});
		builder.setShutdownListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				dialog.dismiss();
			}
		});
		ownerDialog = builder.create();
		ownerDialog.setOwnerActivity(getActivity());
		// The dialog can only be left through its buttons or its shutdown control.
		ownerDialog.setCancelable(false);
		ownerDialog.setCanceledOnTouchOutside(false);
		ownerDialog.show();
	}

	/**
	 * Uses the device bound to the account; without one the user is sent to the bind dialog. A
	 * connection already in progress is left alone, so repeated permission callbacks do not start
	 * a second connect.
	 */
	private void connectBluetoothDevice() {
		// 获取当前账号绑定的设备
		VciDevice vci = VciDeviceHelper.getBoundDevice(mSharedFileUtils);

		// 连接之前判断该账号上面记录的设备,若有则直接连接，无则提示
		if (vci != null) {
			// 避免在连接过程中触发连接
			if (!vciManager.isConnecting()) {
				// The disconnected flag is cleared and the address and pin are set before connect,
				// which reads them.
				vciManager.setDisconnected(false);
				vciManager.setDeviceAddress(BluetoothUtils.formatAddress(vci
						.getBluetoothadd()));
				vciManager.setPinCode(vci.getPairingpwd());
				vciManager.connect();
			}
		} else {
			showBindDeviceDialog();
		}
	}

	/**
	 * Reads the mode from the entry's flag: "2" asks the user, "1" means manual, and anything else
	 * (including empty) means OBD. The children are then opened with byFlag false, so deeper
	 * levels are not checked again.
	 */
	private void handleMenuFlag(final VehicleMenu menu) {
		// 获取当前进入的子菜单的flag,判断是否选择手动模式和传统OBD模式
		String flag = menu.getFlag();
		// 此菜单判断是否需要手动模式和传统OBD模式选择
		if (!TextUtils.isEmpty(flag) && flag.equals("2")) {
			// 当该节点的flag=2时,需要进入到手动OBD模式选择窗口，进行模式选择
			showOperationModeDialog(menu);
		} else {
			if (TextUtils.isEmpty(flag))
				operationMode = "0";// 代表传统OBD模式
			else {
				if (flag.equals("1"))
					operationMode = "1";// 手动模式
				else
					operationMode = "0";// OBD模式
			}
			// Dynamic menus are read from the database by forward code; XML menus use the children
			// already parsed.
			if (dynamicMenuMode) {
				int versionCode = menu.getForward();
				currentMenus = menuManager.getVehicleMenus(versionCode);
			} else {
				currentMenus = menu.getChilds();
			}

			String newPath = menu.getPath();
			addMenuLevel(menuContainer, currentMenus, newPath, false);
		}
	}

	/**
	 * Maps the bin type to the write mode and shows the matching loading text. "FILE" gives 1 and
	 * "EXE" gives 0, both ignoring case; any other type gives 1 with no loading text.
	 */
	private int getWriteType(String type) {
		if ("FILE".equalsIgnoreCase(type)) {
			this.showLoading(getString(R.string.write_ecu_bin_file));
			return 1;
		} else if ("EXE".equalsIgnoreCase(type)) {
			this.showLoading(getString(R.string.write_app_demo_bin));
			return 0;
		}
		return 1;
	}

	/**
	 * Turns the first letter of a section into a zero-based index, ignoring case: "C" and "c" both
	 * give 2. A first character outside A to Z and a to z gives 0.
	 */
	private int getSectionIndex(String section) {
		char sectionString = section.charAt(0);
		if (sectionString >= 'A' && sectionString <= 'Z') {
			return sectionString - 'A';
		}
		if (sectionString >= 'a' && sectionString <= 'z') {
			return sectionString - 'a';
		}

		return 0;
	}

	/**
	 * 获取Intent传递的信息
	 */
	private void readIntentExtras() {
		// Requires the extras bundle with a serialized "titleLeader"; without either, the reads
		// below throw during onCreate.
		Bundle bundle = getIntent().getExtras();
		rootMenu = (VehicleMenu) bundle.getSerializable("vehicle_menu");//整车菜单
		routeMenu = bundle.getParcelable("routeMenu");

		baseProgramPath = bundle.getString("BaseDiagnosisProgramPath");
		programPath = bundle.getString("DiagnosisProgramPath");
		functionType = bundle.getBoolean("function_type");
		countryName = bundle.getString("CountryName");
		// The "FunctionName" value is read but not kept. In function mode the breadcrumb is also
		// stored in CacheData.contextCache; otherwise countryName is replaced by the leader's
		// title string.
		if (functionType) {
			bundle.getString("FunctionName");
			titleLeader = (IntentTitleLeader) bundle
					.getSerializable("titleLeader");
			selectedIndex = bundle.getInt("select_item");
			titleMap = titleLeader.getMapLeader();
			CacheData.contextCache = titleMap;
		} else {
			titleLeader = (IntentTitleLeader) bundle
					.getSerializable("titleLeader");
			titleMap = titleLeader.getMapLeader();
			countryName = titleLeader.getTitleString();
		}
		// Shows the received breadcrumb in the path text view before any level is added.
		saveTitleMapToCache(titleMap, context);
	}

	/**
	 * 响应按键KEYCODE_BACK事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back has three outcomes: with the menu hidden it clears caches and leaves handling to
		// the system; with one level it finishes the activity; with more it removes the top level
		// and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuContainer.getVisibility() != View.VISIBLE) {
				CacheData.contextCache.clear();
				PageStore.clearPages();
				return false;
			} else {
				// One page is popped on every back press while menus are visible, before the level
				// is removed.
				pageMap = PageStore.removeLastPage(pageMap);

				// Rebinds the shared path text view to this activity's instance before the
				// breadcrumb is redrawn.
				ActivityBase.tvCbPath = (EllipSizeTextView) findViewById(R.id.tvCbPath);
				int last = menuContainer.getChildCount() - 1;
				if (last < 0)
					return super.onKeyDown(keyCode, event);
				// The last level closes the activity instead of leaving an empty container, and
				// the breadcrumb drops its entry first.
				if (menuContainer.getChildCount() == 1) {
					titleMap = CommonUtils.removeLastItem(titleMap);
					saveTitleMapToCache(titleMap, context);
					menuLevel = 0;
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					return true;
				} else {
					// Only a visible top level is removed; an invisible one falls through to the
					// default key handling.
					if (menuContainer.getChildAt(last).getVisibility() == View.VISIBLE) {
						menuLevel = last;
						menuContainer.removeViewAt(menuLevel);
						titleMap = CommonUtils.removeLastItem(titleMap);
						saveTitleMapToCache(titleMap, context);
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the pay receiver if onPlaceOrder registered one.
		super.onDestroy();
		unregisterPayResultReceiver();
	}

	/**
	 * Writes the diagnosis log header from whichever link is active: the Bluetooth connector's
	 * serial, or a fixed serial string for USB or for BLE. With no link nothing is logged, but
	 * loading still starts.
	 */
	private void startDiagnosis() {
		// 诊断前记录日志
		if (vciManager.isConnected()) {
			logDiagnosisInfo(activePath, vehicleNum, vciManager.getConnectSn(),
					countryName, rootMenu.getCaption(dynamicMenuMode) + "=="
							+ rootMenu.getVersion(), activeName);

		} else if (UsbDataTransfer.getInstance().isDeviceOpened()) {
			logDiagnosisInfo(activePath, vehicleNum, "000000000000",
					countryName, rootMenu.getCaption(dynamicMenuMode) + "=="
							+ rootMenu.getVersion(), activeName);

		} else if (BleConnectionManager.getInstance().isConnected()) {
			logDiagnosisInfo(activePath, vehicleNum, "111111111111",
					countryName, rootMenu.getCaption(dynamicMenuMode) + "=="
							+ rootMenu.getVersion(), activeName);

		}
		// Starting from function unit 0 matters because notifyActiveResult counts retries from
		// here.
		retryCount = 0;
		flashController.startLoad(programPath, activePath, 0);
	}

	/**
	 * 展示信息提示框，按钮点击时关闭对话框
	 * 
	 * @param message
	 *            记录的错误信息
	 */
	private void showErrorDialog(String message) {
		// One-button notice; the click dismisses the dialog through the errorDialog field, which
		// holds the latest instance.
		WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(context);
		builder.setTitleRes(R.string.str_alert_info_caption);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.bt_comfirm_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 关闭对话框
						errorDialog.dismiss();
					}
				});
		errorDialog = builder.create();
		errorDialog.setOwnerActivity(getActivity());
		errorDialog.setCancelable(false);
		errorDialog.show();
	}

	/**
	 * Three-button prompt: the first opens cls (with a SHOPPING_LOGIN extra when hasExtra is set),
	 * the second only closes, and the third calls setCancelApp.
	 */
	private void showConfirmDialog(String msg, String posstr, String negstr,
									 String neustr, final Class<?> cls, final boolean hasExtra) {
		QuestionDialog.Builder builderDialog = new QuestionDialog.Builder(
				context);
		builderDialog.setTitle(getResources().getString(
				R.string.str_alert_info_caption));
		builderDialog.setMessage(msg);
		builderDialog.setPositiveButton(posstr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转至目标页面
				if (hasExtra) {
					Intent data = new Intent();
					data.putExtra("SHOPPING_LOGIN", 302);
					startActivity(data, cls);
				} else {
					startActivity(cls);
				}
				dialog.dismiss();
			}
		});

		builderDialog.setNegativeButton(negstr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderDialog.setReloginButton(neustr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setCancelApp();
				dialog.dismiss();
			}
		});

		confirmDialog = builderDialog.create();
		confirmDialog.setOwnerActivity(this);
		confirmDialog.setCancelable(false);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	private void registerPayResultReceiver() {
		// The receiver is created once and reused; each call registers it for the pay broadcast
		// action.
		if (payResultReceiver == null) {
			payResultReceiver = new PayResultReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallalor.mds.fragment.RequestBroadcast");
		getActivity().registerReceiver(payResultReceiver, filter);
	}

	/**
	 * 处理激活结果中的json数据，处理成功时返回true
	 */
	private boolean handleJsonData(UiShowData uiData) {
		// Reads the JSON left by activation under "json_data". Empty means nothing to do (false).
		// A dynamic-menu function loads the menu file under activePath and hands it to the menu
		// presenter that loadMenu created. Any other parsed function also returns true, so
		// notifyActiveResult stops. Parse errors return false.
		String jsonStr = ConfigStore.getValue("json_data");
		if (TextUtils.isEmpty(jsonStr)) {
			return false;
		}
		try {
			JsonData data = GsonUtils.fromJson(jsonStr, JsonData.class);
			if (data.getFunction().equals(
					JsonFunctionType.DYNAMIC_MENU.getTypeLabel())) {
				DynamicMenu dynamicMenu = GsonUtils.fromJson(
						GsonUtils.toJsonStr(data.getData()),
						DynamicMenu.class);

				// The dynamic path is resolved against the activated system folder, not the
				// package root.
				String manualMenu = FileUtils2.readFileContent(activePath
						+ File.separator + dynamicMenu.getDynamicPath());
				// 开启方法加载动态化配置包
				menuPresenter.setDynamicMenu(dynamicMenu);
				menuPresenter.startLoading(manualMenu, programPath,
						encrypted, false);
			} else {
				data.getFunction().equals(
						JsonFunctionType.RELOAD_PATH.getTypeLabel());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the "reload_path" JSON left by activation. When it names a reload path, the active VIN
	 * is set and the new system folder is pushed to AppConfig, the UI data and the analysis
	 * manager, so later screens use it. Missing or unparsable JSON changes nothing.
	 */
	private void handleReloadPath(UiShowData data) {
		String json = ConfigStore.getValue("reload_path");
		Gson gson = new Gson();
		ReloadPathBean bean = null;
		if (json != null) {
			try {
				bean = gson.fromJson(json, ReloadPathBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bean != null && bean.getReloadPath() != null) {
			LogSaveUtils.getInstance().setActiveVin(bean.getActive_vin());
			// Example: activePath "/p/BMW" with reload path "E90" gives "/p/BMW/E90".
			String newPath = activePath + File.separator + bean.getReloadPath();
			// 将新的配置包路径传递至诊断类和数据流
			AppConfig.vehicleModel = newPath;
			// Updating uiData lets notifyActiveResult pass the reloaded folder as "SystemPath" to
			// the function screen.
			data.setActivePath(newPath);
			diagnosisManager.setActivePath(newPath);
			diagnosisManager.setSystemPath(newPath);
			LogSaveUtils.getInstance().saveDiagLog("ActivePath:" + newPath);

			// The VCI hardware and software versions are added to the diagnosis log when the
			// update manager has them.
			VciInfo info = VciUpdateManager2.getInstance().getVciInfo();
			if (info != null) {
				String vins = "Vci PcbV：" + info.getPcbVersion() + " SnName:"
						+ info.getPcbVersionSuffix() + " AppV:"
						+ info.getAppVersion() + " SdkV:" + info.getSdkVersion();
				LogSaveUtils.getInstance().saveDiagLog(vins);
			}
		}

	}

	/**
	 * Receives the WeChat pay result broadcast. The "Code" extra defaults to 10 when absent, and
	 * then neither branch runs. A success code also triggers a server check of the stored order
	 * number.
	 */
	private class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				action.equals("android.net.conn.CONNECTIVITY_CHANGE");
			}

			int statusCode = intent.getIntExtra("Code", 10);
			// -1为支付错误，-2为用户取消，0为支付成功
			if (statusCode == -2
					|| statusCode == -1) {
				ToastUtil
						.showToastWithDuration(
								getActivity(),
								VehicleRightActivity.this
										.getString(R.string.weixin_failue), 0);
			} else if (statusCode == 0) {
				ToastUtil.showToastWithDuration(getActivity(),
						getString(R.string.weixin_success), 0);
				orderQueryPresenter.verifyPayResult(
						AppConfig.apiBaseUrl,
						mSharedFileUtils.getUserId(), orderNumber);
			}
		}
	}

	/**
	 * Removes the Scan_Info.txt file before a new activation or scan screen starts.
	 */
	private void deleteScanInfoFile() {
		File scanFile = new File(programPath + "Scan_Info.txt");
		if (scanFile.exists()) {
			FileUtils2.deleteFile(scanFile);
		}
	}

	/**
	 * Uses the activity as context for redrawing the breadcrumb.
	 */
	private void saveTitleMap(Map<Integer, String> titleMap) {
		saveTitleMapToCache(titleMap, getActivity());
	}

	/**
	 * Program info and system name are taken from the fields countryName, rootMenu and activeName,
	 * while the DiagnoseLogManager receives the parameters. setDiagLogInfoFinish is called after
	 * all its setters.
	 */
	private void logDiagnosisInfo(String systemPath, String vehicleId,
			String vciId, String country, String brand, String vehicle) {
		// 设置日志管理类需要的信息
		LogSaveUtils.getInstance().setProgramInfo(
				countryName
						+ "_"
						+ rootMenu.getCaption(dynamicMenuMode)
						+ "_"
						+ rootMenu.getVersion());
		LogSaveUtils.getInstance().setSystemName(activeName);

		DiagnoseLogManager manager = C90Application.getInstance()
				.getFeedbackService().getDiagnoseLogManager();
		manager.setIDiagLogOperaPath(systemPath);
		manager.setIVehicleId(vehicleId);
		manager.setIVCISn(vciId);
		manager.setICountry(country);
		manager.setIBrand(brand);
		manager.setVehicle(vehicle);
		manager.setDiagLogInfoFinish();

		// 保存基础诊断操作信息到诊断日志
		LogSaveUtils.getInstance().saveDiagLog(mSharedFileUtils.getLoginUserName());
		// Log lines are written in a fixed order: user name, system path, brand, vehicle, a fixed
		// app build label, then VCI versions when known.
		LogSaveUtils.getInstance().saveDiagLog(systemPath);
		LogSaveUtils.getInstance().saveDiagLog(brand);
		LogSaveUtils.getInstance().saveDiagLog(vehicle);
		LogSaveUtils.getInstance().saveDiagLog("IMS_HJG_C60_V2.3.8");
		VciInfo info = VciUpdateManager2.getInstance().getVciInfo();
		if (info != null) {
			String vins = "Vci PcbV：" + info.getPcbVersion() + " SnName:"
					+ info.getPcbVersionSuffix() + " AppV:"
					+ info.getAppVersion() + " SdkV:" + info.getSdkVersion();
			LogSaveUtils.getInstance().saveDiagLog(vins);
		}
	}

	/**
	 * Redraws the shared path text view from the breadcrumb map; the map itself is not copied.
	 */
	private void saveTitleMapToCache(Map<Integer, String> titleMap,
			Context context) {
		CommonUtils.bindBrandVersionText(titleMap, context,
				ActivityBase.tvCbPath);
	}

	/**
	 * Shows the entry's activation note; only confirming it continues to startActivate, and cancel
	 * leaves the scan choice unused.
	 */
	private void showActiveNoteDialog(String note) {
		final QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(
				getActivity());
		dialogBuilder.setTitle(context
				.getString(R.string.str_alert_info_caption));
		dialogBuilder.setMessage(note);
		dialogBuilder.setMessageGravity(Gravity.LEFT);
		dialogBuilder.setPositiveButton(context.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						startActivate();
						dialog.dismiss();
					}
				});
		dialogBuilder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						dialog.dismiss();
					}
				});
		mAnalyseDialog = dialogBuilder.create();
		mAnalyseDialog.setOwnerActivity(getActivity());
		mAnalyseDialog.setCancelable(false);
		mAnalyseDialog.show();
	}

	/**
	 * 展示操作模式的dialog
	 */
	private void showOperationModeDialog(final VehicleMenu menu) {
		// Requires the menu to have at least two children: index 1 is the manual branch and index
		// 0 the OBD branch. Either button opens that child's menus and fixes operationMode before
		// adding the level.
		QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(getActivity());

		dialogBuilder.setTitleRes(R.string.operation_mode_selection_title);
		dialogBuilder.setMessageRes(R.string.operation_mode_selection_mode_msg);
		dialogBuilder.setAlignment("center");

		dialogBuilder.setYesButtonRes(R.string.manual_mode,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Manual choice: the children come from child 1, by forward code in
						// dynamic mode or by its child list otherwise.
						dialog.dismiss();
						if (dynamicMenuMode) {
							int code = menu.getChilds().get(1).getForward();
							currentMenus = menuManager.getVehicleMenus(code);
						} else {
							currentMenus = menu.getChilds().get(1).getChilds();
						}
						String newPath = menu.getPath();
						operationMode = "1";
						addMenuLevel(menuContainer, currentMenus, newPath, false);
					}
				});

		dialogBuilder.setNoButtonRes(R.string.obd_mode,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OBD choice: same lookup on child 0.
						dialog.dismiss();
						if (dynamicMenuMode) {
							int code = menu.getChilds().get(0).getForward();
							currentMenus = menuManager.getVehicleMenus(code);
						} else {
							currentMenus = menu.getChilds().get(0).getChilds();
						}
						String newPath = menu.getPath();
						operationMode = "0";
						addMenuLevel(menuContainer, currentMenus, newPath, false);
					}
				});

		Dialog dialog = dialogBuilder.create();
		dialog.setOwnerActivity(getActivity());
		// This dialog can be cancelled; doing so adds no level and leaves operationMode unchanged.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void goToNextStep() {
		// Shared continuation after the VIN database check, whether or not a download happened.
		startScanProgressActivity();
	}

	private void startScanProgressActivity() {
		// Builds the scan screen's extras: the mode, paths, menus and leader, and a scan_type of 2
		// for "scan_group" or 0 otherwise. Requires scanMenu to be set, since its group number and
		// key are read.
		deleteScanInfoFile();
		// 判断是否为手动功能运行
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (operationMode.equals("1")) {
			intent.putExtra("Manual", true);
		} else {
			intent.putExtra("Manual", false);
		}
		intent.putExtra("activeName", activeName);
		bundle.putString("Path", programPath);
		// 填充选中的车型编号和车型名称以及整车菜单信息
		bundle.putParcelable("route_menu", routeMenu);
		bundle.putSerializable("vehicle_menu", rootMenu);
		bundle.putString("function_path", baseProgramPath);
		bundle.putString("BaseDiagnosisProgramPath", baseProgramPath);
		bundle.putSerializable("scanMenu", scanMenu);
		intent.putExtra("titleleader", titleLeader);
		intent.putExtra("list_child_id", selectedChildId);
		bundle.putString("vehicle_num", vehicleNum);
		bundle.putString("group_num", scanMenu.getGroupNum());
		if (TextUtils.equals(scanMenu.getVw_key(), "scan_group")) {
			bundle.putInt("scan_type", 2);
		} else {
			bundle.putInt("scan_type", 0);
		}
		// The OBD-II route scans on OBDScanActivity, which reads the route and leader under these keys.
		bundle.putParcelable("routeMenu", routeMenu);
		bundle.putSerializable("titleLeader", titleLeader);
		intent.putExtras(bundle);
		// OBD-II routes, matched by brand name ignoring case, open OBDScanActivity; every other
		// route, or none, opens ScanProgressActivity.
		intent.setClass(getActivity(), routeMenu != null && "OBDII".equalsIgnoreCase(routeMenu.getEnBrand()) ? OBDScanActivity.class : ScanProgressActivity.class);
		startActivity(intent);
	}

	@Override
	public void onVinDbDataLoaded(List<DownloadVinDbData> list) {
		LoadingDialog.dismiss();
		if (list == null || list.size() == 0) {
			goToNextStep();
		} else {
			showVinUpdateDialog(list.get(0).getBrandName(), "检测到VIN码库有更新，是否下载？", list.get(0));
		}
	}

	/**
	 * The dialog is not cancelable and reports back through this activity's DownloadCallback and
	 * VinDbDownloadView methods.
	 */
	private void showVinUpdateDialog(String title, String msg, DownloadVinDbData data) {
		vinDownloadDialog = new DownloadDialog(getActivity(), title, msg, data);
		vinDownloadDialog.setCallback(this);
		vinDownloadDialog.setCancelable(false);
		vinDownloadDialog.show();
	}

	@Override
	public void onDownloadProgress(Progress progress) {
		LoadingDialog.dismiss();
		goToNextStep();
	}

	@Override
	public void onDownloadFinished() {
		LoadingDialog.dismiss();
		goToNextStep();
	}

	@Override
	public void onVinDbDownloaded(DownloadVinDbData data) {
		goToNextStep();
	}

	@Override
	public void showValueAddedInfo(GetValueAddedInfoBean.DataBean dataBean) {
		String content = dataBean.getBuyTitle();
		orderNumber = dataBean.getOrderNumber();
		int price = dataBean.getPrice();
		View parentView = getLayoutInflater().inflate(getLayoutId(), null);
		purchasePopup = new PayWayPopup(context, payClickListener, content, price);
		purchasePopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Handles the pay-way popup: the Alipay button places the order with pay type "1" and WeChat
	 * with "0", the same numbering onPlaceOrder switches on; the close button asks before
	 * dismissing the popup.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btAliPay:
					paymentPresenter
							.placeOrder(AppConfig.apiBaseUrl,
									"0180251",
									mSharedFileUtils.getUserId(), orderNumber,
									"1", vciSn);
					break;
				case R.id.btWxPay:
					paymentPresenter
							.placeOrder(AppConfig.apiBaseUrl,
									"0180251",
									mSharedFileUtils.getUserId(), orderNumber,
									"0", vciSn);
					break;
				case R.id.ivShutDown:
					questionDlg(
							getString(R.string.trial_version_msg_quit),
							getString(R.string.confirm),
							getString(R.string.cancle));
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void questionDlg(String msg, String posStr, String negStr) {
		QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(
				getActivity());
		dialogBuilder.setTitle(getResources().getString(
				R.string.str_alert_info_caption));
		dialogBuilder.setMessage(msg);
		dialogBuilder.setPositiveButton(posStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				purchasePopup.dismiss();
				dialog.dismiss();
			}
		});
		dialogBuilder.setNegativeButton(negStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		quitDialog = dialogBuilder.create();
		quitDialog.setOwnerActivity(getActivity());
		quitDialog.setCancelable(false);
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.show();
	}

	public void onRetryRequested() {
		// A retry restarts from the scan screen step.
		goToNextStep();
	}

	/**
	 * Used when the account has no bound VCI; confirming opens MyDeviceActivity.
	 */
	public void showBindDeviceDialog() {
		LoadingDialog.dismiss();
		showConfirmDialog(context
						.getString(R.string.str_alert_info_device_bind_dlg),
				context.getString(R.string.bt_comfirm_text),
				context.getString(R.string.cancle), "", MyDeviceActivity.class,
				false);
	}

	/**
	 * Used when no device is bound and no trial uses remain; confirming opens AddDeviceActivity.
	 */
	public void showAddDeviceDialog() {
		LoadingDialog.dismiss();
		showConfirmDialog(
				getString(R.string.str_alert_info_device_sysbind_dlg),
				context.getString(R.string.str_tip_yes_add_vci),
				context.getString(R.string.cancle), "", AddDeviceActivity.class,
				false);
	}

	@Override
	public void onPlaceOrder(PlaceOrderBean bean) {

		// 0为微信支付，1为支付宝支付
		switch (bean.getData().getPayType()) {
			case 0:
				// The receiver is registered before the WeChat request, so the result broadcast
				// has a listener; registration also happens when WeChat is missing.
				registerPayResultReceiver();
				boolean isPaySupported = wxApi.isWXAppInstalled()
						&& wxApi.isWXAppSupportAPI();
				if (!isPaySupported) {
					ToastUtil.showToastWithDuration(getActivity(),
							getString(R.string.weixin_unexit), 0);
				} else {
					WeChatAppPayRequestBean wxbean = bean.getData()
							.getWechatAppPayRequest();
					// Every PayReq field is copied as is from the server's WeChat request; nothing
					// is signed or computed here.
					final PayReq req = new PayReq();
					req.appId = wxbean.getAppid();
					req.partnerId = wxbean.getPartnerid();
					req.prepayId = wxbean.getPrepayid();
					req.packageValue = wxbean.getAppPackage();
					req.nonceStr = wxbean.getNoncestr();
					req.timeStamp = wxbean.getTimestamp();
					req.sign = wxbean.getSign();
					wxApi.sendReq(req);
				}
				break;
			case 1:
				// Alipay runs through PayThread, which reports back via this activity's
				// PayResultListener methods.
				aliPay = new PayThread(this);
				aliPay.startPay(bean.getData().getAliAppPayRequest());
				break;
			default:
				break;
		}
		if (null != purchasePopup) {
			purchasePopup.dismiss();
		}
	}

	@Override
	public void onVciRegistered(String code, VciRegisterInfo data) {
		// Either of the two accepted codes records a flag under the connected serial and continues
		// as after a successful device check; any other code shows the registration failure
		// notice.
		LoadingDialog.dismiss();
		if (code.equals("33333") || code.equals("10000")) {
			mSharedFileUtils.setFlag(vciManager.getConnectSn(), true);
			startDiagnosisOrScan();
		} else {
			showErrorDialog(getString(R.string.str_vci_first_use_register_fail_hint));
		}
	}

	@Override
	public void loadVciConfigFailed() {
		LoadingDialog.dismiss();
		ToastUtil.showToastText(getActivity(),
				getString(R.string.str_alert_load_protocol_failed));
	}

	@Override
	public void loadVciConfigSuccess(VCICfg config, StepSequence info,
			String configPath, String systemPath) {
		LoadingDialog.dismiss();
		vciConfig = config;
		// 判断是手动功能还是自动功能
		if (operationMode.equals("1")) {
			Intent intent = new Intent();
			intent.putExtra("Manual", true);
			intent.putExtra("activeName", activeName);
			intent.putExtra("QuitFuntion", "");
			intent.putExtra("SystemPath", systemPath + File.separator);
			intent.putExtra("titleleader", titleLeader);
			intent.putExtra("isScan", false);
			intent.putExtra("ProgramPath", programPath);
			intent.setClass(context, ChooseFunctionActivity.class);
			startActivityForResult(intent, 400);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			LoadingDialog.dismiss();
			// Analysis is started here even though the function screen is already opening.
			diagnosisManager.startAnalyse();

		} else {
			// All of these setters run before startAnalyse or the first bin write, since both lead
			// to analysis using them.
			diagnosisManager.setAnalysing(false);
			diagnosisManager.setTitleLeader(titleLeader);
			diagnosisManager.setConfigPath(configPath);
			diagnosisManager.setSystemPath(systemPath);
			diagnosisManager.setListener(this);
			diagnosisManager.setStepSequence(info);
			if (config.getAppDemoBinList() != null
					&& config.getAppDemoBinList().size() > 0) {
				appDemoBinList = config.getAppDemoBinList();
				writeAppDemoBin();
			} else {
				startAnalyse();
			}
		}
	}

	@Override
	public void onFinish() {
		checkDeviceStatus();
	}

	public void checkDeviceStatus() {
		// Decides whether the connected VCI may be used, from the saved device status JSON. The
		// first entry whose serial matches decides; no list or no match means usable. A usable
		// device must then pass the vehicle check and, if not yet registered, first-use
		// registration.
		boolean canUse = true;
		// 连接成功之后判断该设备是否可以使用
		String code = vciManager.getConnectSn();
		String deviceStatusStr = mSharedFileUtils.getVciStatus();
		List<DeviceStatusBean> deviceStatusList;
		if (!TextUtils.isEmpty(deviceStatusStr)) {
			deviceStatusList = GsonUtils.fromJson(deviceStatusStr,
					new TypeToken<ArrayList<DeviceStatusBean>>() {
					}.getType());

			for (int i = 0; i < deviceStatusList.size(); i++) {
				if (code.equals(deviceStatusList.get(i).getVciNum())) {
					canUse = deviceStatusList.get(i).isStatus();
					break;
				}
			}
		}

		// Blocked devices end with a notice naming the serial; a failed vehicle check stops
		// silently here.
		if (!canUse) {
			showErrorDialog(getString(R.string.cant_use_this_device) + code
					+ getString(R.string.please_contact_dealer));
		} else {
			// 验证当前VCI是否支持诊断该车型
			if (!deviceCheckPresenter.checkDevice(vehicleNum,
					vciManager.getConnectSn()))
				return;
			// 已注册则进入下一步，否则进行首次注册
			if (mSharedFileUtils.isKeyEnabled(code)) {
				startDiagnosisOrScan();
			} else {
				// Registration runs in the background while the loading text shows; its result
				// arrives in onVciRegistered.
				LoadingDialog.show(getActivity(),
						getString(R.string.str_vci_first_use_register_hint),
						false, false, null);
				new FirstUseRegisterPresenter(this).getRegisterInfo(
						AppConfig.apiV2BaseUrl, code,
						mSharedFileUtils.getUserId());
			}
		}
	}

	/**
	 *	启动诊断或者扫描
	 */
	private void startDiagnosisOrScan() {
		// A scan-type choice leads to the scan warning when a route was matched and to the
		// no-match message when not; every other choice starts normal diagnosis.
		if (scanMenu != null && (scanMenu.getVw_key().equals("scan") ||
                scanMenu.getVw_key().equals("auto") ||
                scanMenu.getVw_key().equals("scan_group"))) {
			if (routeMenu != null)
				showScanWarnDialog();
			else
				showNoMatchDialog();

		} else {
			startDiagnosis();
		}
	}

	/**
	 * 提示无法匹配扫描
	 */
	public void showNoMatchDialog() {
		// Plain notice with the fixed text; the user then has to pick the model by hand.
		showMessageDialog("提示", "无法匹配扫描，请手动选择车型菜单");
	}

	private void showMessageDialog(String title, String message) {
		InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
				getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setButton(context.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Stored in the shared dialog slot, so the next analysis dialog closes it first.
		mAnalyseDialog = builder.create();
		// 获得当前窗体
		mAnalyseDialog.setOwnerActivity(getActivity());
		// 设置按钮是否可以按返回键取消,false则不能取消
		mAnalyseDialog.setCancelable(false);
		mAnalyseDialog.show();
	}

	@Override
	public Dialog getHttpRequestProgress() {
		return LoadingDialog.show(getActivity(),
				getString(R.string.str_alert_load_data), false, false, null);
	}

	@Override
	public void refreshView() {
		Intent loginIntent = new Intent();
		loginIntent.setClass(context, LoginActivity.class);
		Bundle b = new Bundle();
		b.putInt("LOGIN_FROM", 5);
		loginIntent.putExtras(b);
		((Activity) context).startActivityForResult(loginIntent,
				100);
	}

	/**
	 * Confirming goes to the VIN database update check; cancel ends the scan flow.
	 */
	public void showScanWarnDialog() {
		final QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(
				getActivity());
		dialogBuilder.setMessage(context
				.getString(R.string.str_scan_warn));
		dialogBuilder.setPositiveButton(context.getString(R.string.str_go_on),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkVinDbUpdate();
						dialog.dismiss();
					}
				});
		dialogBuilder.setNegativeButton(
				context.getString(R.string.str_alert_info_cacel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int pos) {
						dialog.dismiss();
					}
				});
		mAnalyseDialog = dialogBuilder.create();
		mAnalyseDialog.setOwnerActivity(getActivity());
		mAnalyseDialog.setCancelable(false);
		mAnalyseDialog.show();
	}

	/**
	 * Requires routeMenu, whose English brand name is the only entry in the update query; the
	 * answer arrives in onVinDbDataLoaded.
	 */
	private void checkVinDbUpdate() {
		LoadingDialog.show(getActivity(), "正在检测VIN码库更新...", false, false, null);
		List<String> list = new ArrayList<>();
		list.add(routeMenu.getEnBrand());
		ResourceUpdatePresenter.getInstance().checkUpdate(list, this);
	}

	private void startActivate() {
		// Reads vehicleNum, then decides how to reach a usable VCI: prompt to add one, connect to
		// the bound one, wait for an update, or run the device check on the live connection.
		deleteScanInfoFile();
		// 读取车型编号文件
		File txtFile = new File(programPath + File.separator
				+ "Car_Type_Num.txt");
		File txtFile2 = new File(programPath + File.separator
				+ "Car_Type_Num_Debug.txt");
		// Car_Type_Num.txt is read first and Car_Type_Num_Debug.txt second, so a debug file
		// overrides it. The number is the second comma field of the first line, e.g. "x,ABC" gives
		// "ABC".
		if (txtFile.exists()) {
			List<String> vinList = CacheData.readLinesAsCsv(txtFile);
			vehicleNum = vinList.get(0).split(",")[1];
		}
		if (txtFile2.exists()) {
			List<String> vinList = CacheData.readLinesAsCsv(txtFile2);
			vehicleNum = vinList.get(0).split(",")[1];
		}

		// Without a bound device only remaining trial uses let the flow continue.
		if (!vciManager.hasBoundDevice()
				&& mSharedFileUtils.getTrialCount() == 0) {
			showAddDeviceDialog();
			return;
		}

		// The update manager needs this activity as callback and host before any connection is
		// started.
		VciUpdateManager2 manager = VciUpdateManager2.getInstance();
		manager.setCallback(this);
		manager.setActivity(getActivity());

		// Clears the previous diagnosis result so the next activation does not see it.
		diagnosisManager.setDiagnosisResult(null);// 清空诊断结果

		// While an update is running a new connection is not started; the connection's outcome is
		// reported through callbacks.
		if (!vciManager.isConnected()) {
			Log.i("VciUpdate", "点击激活:" + manager.isUpdating());
			if (!manager.isUpdating()) {
				VciDevice vci = VciDeviceHelper.getBoundDevice(mSharedFileUtils);
				// 若已绑定VCI则直接连接蓝牙，否则提示绑定
				if (vci != null) {
					vciManager.setDisconnected(false);
					vciManager.setDeviceAddress(BluetoothUtils.formatAddress(vci.getBluetoothadd()));
					vciManager.setPinCode(vci.getPairingpwd());
					vciManager.connect();
				} else {
					showBindDeviceDialog();
				}
			}
		} else {
			// An update on the live connection blocks the check until it ends; otherwise the
			// device check runs now.
			if (manager.isUpdating()) {
				ToastUtil.showToastRes(getActivity(),
						R.string.str_obd_wait_vci_upgrade);
			} else {
				checkDeviceStatus();
			}
		}
	}

	private void startAnalyse() {
		// A scan choice of "scan" or "auto" stops at the scan warning; "scan_group" and normal
		// models start ECU activation with the loading text shown.
		Log.e("TAG", "startAnayse()");
		if (scanMode && scanMenu != null
				&& (scanMenu.getVw_key().equals("scan") || scanMenu
				.getVw_key().equals("auto"))) {
			showScanWarnDialog();
		} else {
			showLoading(getString(R.string.str_alert_active_ECU_ing));
			diagnosisManager.startAnalyse();
		}
	}

	public void showLoading(String message) {
		LoadingDialog.show(getActivity(), message, false, false, null);
	}

	@Override
	public void hideLoading() {
		LoadingDialog.dismiss();
		vciSn = vciManager.getConnectSn();
		ToastUtil.showToastText(context, "当前连接的VCI: " + vciSn);
		if (TextUtils.isEmpty(vciSn)) {
			finish();
			return;
		}
		// 判断当前VCI是否为限制性VCI 若VCI为限制性则判断是否还剩余使用次数若无则弹提示官方版购买
		String devices = mSharedFileUtils.getVciImpose();
		// An empty string and the literal "[]" are both treated as no restrictions.
		if (!TextUtils.isEmpty(devices) && !devices.equals("[]")) {
			List<DeviceRestrictTypeBean> deviceList = GsonUtils.fromJson(
					devices, new TypeToken<List<DeviceRestrictTypeBean>>() {
					}.getType());

			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).getVcisn().equals(vciSn)) {
					// 限制类型大于0且剩余次数用完时提示购买
					if ((deviceList.get(i).getImposeType() > 0)
							&& deviceList.get(i).getSurplusTime() <= 0) {
						showTrialBuyDialog(deviceList.get(i).getHint());
					} else
						showConfirmDialog(
								getString(R.string.str_vehicle_not_author_for_vci),
								context.getString(R.string.bt_comfirm_text),
								context.getString(R.string.cancle),
								context.getString(R.string.re_login),
								HomeActivity.class, true);
				}
			}
		}
	}

	@Override
	public void onPaySuccess() {
		// 支付成功，请求服务器进行二次验证，确保订单处于已支付的状态
		orderQueryPresenter.verifyPayResult(AppConfig.apiBaseUrl,
				mSharedFileUtils.getUserId(), orderNumber);
	}

	@Override
	public void onVerifyFinished() {
		EventBus.getDefault().post(new BooleanHolder(true));
		if (null != purchasePopup) {
			purchasePopup.dismiss();
		}
	}

	@Override
	public void startProblemFeedBack() {
		startActivity(new Intent(getActivity(), FeedbackActivity.class));
	}

	@Override
	protected void showStepMsgDlg(final UiShowData uiData, final int actionCode) {

		final int type = uiData.getType();
		final List<String> vectorValue = uiData.getVectorValue();

		if (mAnalyseDialog != null) {
			mAnalyseDialog.dismiss();
		}

		// Type 0 is a wait notice needing at least four values; its button does nothing, so it
		// only closes when the next dialog replaces it.
		if (type == 0) {
			if (vectorValue == null) {
				return;
			}
			if (vectorValue.size() < 4) {
				return;
			}
			final WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(getActivity());
			// 系统名字显示
			String systemTitle = vectorValue.get(1);
			builder.setTitle(systemTitle);
			builder.setMessage(vectorValue.get(0));
			builder.setShowProgress(false);
			builder.setPositiveButton(context.getString(R.string.cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog_, int whichButton_) {
						}
					});

			mAnalyseDialog = builder.create();
			mAnalyseDialog.setOwnerActivity(getActivity());
			mAnalyseDialog.setCancelable(false);
			mAnalyseDialog.show();
		} else if (type == 2) {
			// Type 2 is a notice; its button sends "OK" only when actionCode is 0, otherwise it
			// just closes.
			if (vectorValue == null) {
				return;
			}
			InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
					getActivity());
			// 系统名字显示
			String systemTitle = vectorValue.get(1);
			builder.setTitle(systemTitle);
			builder.setMessage(vectorValue.get(0));
			builder.setButton(context.getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton_) {
							if (actionCode == 0) {
								ListResult listResult = new ListResult();
								listResult.setCount(uiData.getType());
								listResult.setMessage(uiData.getLabel());
								Vector<String> vector = new Vector<String>();
								vector.add("OK");
								listResult.setItems(vector);
								diagnosisManager.getDataStream().send(listResult);
							}
							dialog.dismiss();
						}
					});

			mAnalyseDialog = builder.create();
			mAnalyseDialog.setOwnerActivity(getActivity());
			mAnalyseDialog.setCancelable(false);
			mAnalyseDialog.show();
		} else if (type == 1) {
			// Type 1 is a yes/no question needing at least four values; "noVin" in [2] hides the
			// yes button and labels the other button yes, though it still sends "NO".
			if (vectorValue == null) {
				return;
			}
			if (vectorValue.size() < 4) {
				return;
			}
			String okString;
			String cancelString;
			if (vectorValue.get(2).equals("noVin")) {
				okString = null;
				cancelString = context
						.getString(R.string.str_alert_info_yes);

			} else {
				okString = context
						.getString(R.string.str_alert_info_yes);
				cancelString = context
						.getString(R.string.str_alert_info_no);
			}
			final QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(
					getActivity());
			dialogBuilder.setTitle(vectorValue.get(1));
			dialogBuilder.setMessage(vectorValue.get(0));
			dialogBuilder.setPositiveButton(okString,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int pos) {
							ListResult listResult = new ListResult();
							listResult.setCount(uiData.getType());
							listResult.setMessage(uiData.getLabel());
							Vector<String> vector = new Vector<String>();
							vector.add("YES");
							listResult.setItems(vector);
							diagnosisManager.getDataStream().send(listResult);
							dialog.dismiss();
						}
					});
			dialogBuilder.setNegativeButton(cancelString,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int pos) {
							ListResult listResult = new ListResult();
							listResult.setCount(uiData.getType());
							listResult.setMessage(uiData.getLabel());
							Vector<String> vector = new Vector<String>();
							vector.add("NO");
							listResult.setItems(vector);
							diagnosisManager.getDataStream().send(listResult);
							dialog.dismiss();
						}
					});
			mAnalyseDialog = dialogBuilder.create();
			mAnalyseDialog.setOwnerActivity(getActivity());
			mAnalyseDialog.setCancelable(false);
			mAnalyseDialog.show();
		} else if (type == 3) {
			// Type 3 is a timed dialog needing at least nine values: [6] summary, [7] timeout as
			// an integer string, and [8] a "TRUE" flag in any case.
			if (vectorValue == null) {
				return;
			}
			if (vectorValue.size() < 9) {
				return;
			}
			final TimingDialog.Builder dialogBuilder = new TimingDialog.Builder(
					getActivity());
			dialogBuilder.setTitle(vectorValue.get(1));
			dialogBuilder.setMessage(vectorValue.get(0));
			if (vectorValue.size() > 5) {
				dialogBuilder.setSummary(vectorValue.get(6));
			}
			// A non-numeric [7] throws NumberFormatException out of this method.
			dialogBuilder.setTimeout(Integer.parseInt(vectorValue.get(7)));

			dialogBuilder.bindContext(context);
			// The cast requires the hosting activity to implement
			// TimingDialog.Builder.TimingListener.
			dialogBuilder.setTimingListener((TimingDialog.Builder.TimingListener) getActivity());

			// "TRUE" labels the button confirm, and any other value labels it cancel and makes the
			// builder non-cancelable; the reply is "CANCEL" either way.
			String s = vectorValue.get(8).toUpperCase();
			String okTitle;
			if (s.equals("TRUE")) {
				okTitle = context
						.getString(R.string.confirm);
			} else {
				okTitle = context
						.getString(R.string.cancle);
			}

			if (!s.equals("TRUE")) {
				dialogBuilder.setCancelable(false);
			}
			dialogBuilder.setOkButton(okTitle,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							ListResult listResult = new ListResult();
							listResult.setCount(uiData.getType());
							listResult.setMessage(uiData.getLabel());
							Vector<String> vector = new Vector<String>();
							vector.add("CANCEL");
							listResult.setItems(vector);
							diagnosisManager.getDataStream().send(listResult);
							mAnalyseDialog.dismiss();
						}
					});

			mAnalyseDialog = dialogBuilder.create();
			mAnalyseDialog.setOwnerActivity(getActivity());
			mAnalyseDialog.setCancelable(false);
			mAnalyseDialog.show();
		} else if (type == 4 || type == 5) {
			// Types 4 and 5 are yes/cancel prompts: yes sends "YES" and cancel only closes. Type 4
			// uses the fixed ECU timeout text and its title only if values exist; type 5 needs at
			// least two values.
			final QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(
					getActivity());
			if (type == 4) {// 接收到ECU通讯超时的弹框通知
				if (vectorValue != null)
					dialogBuilder.setTitle(vectorValue.get(1));
				dialogBuilder.setMessage(context
						.getString(R.string.str_ecu_time_out_dlg));
			} else {
				dialogBuilder.setTitle(vectorValue.get(1));
				dialogBuilder.setMessage(vectorValue.get(0));
			}
			dialogBuilder.setPositiveButton(
					context.getString(R.string.str_alert_info_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pos) {
							ListResult listResult = new ListResult();
							listResult.setCount(uiData.getType());
							listResult.setMessage(uiData.getLabel());
							Vector<String> vector = new Vector<String>();
							vector.add("YES");
							listResult.setItems(vector);
							diagnosisManager.getDataStream().send(listResult);
							dialog.dismiss();
						}
					});
			dialogBuilder.setNegativeButton(context
					.getString(R.string.str_alert_info_cacel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pos) {
							dialog.dismiss();
						}
					});
			mAnalyseDialog = dialogBuilder.create();
			mAnalyseDialog.setOwnerActivity(getActivity());
			mAnalyseDialog.setCancelable(false);
			mAnalyseDialog.show();
		} else if (type == 7) {
			// Type 7 asks for a VIN and needs at least four values; "NO" is sent from the negative
			// button.
			if (vectorValue == null) {
				return;
			}
			if (vectorValue.size() < 4) {
				return;
			}
			final EditTextDialog.EditTextDialogBuilder builder = new EditTextDialog.EditTextDialogBuilder(
					getActivity());
			builder.setTitleRes(R.string.str_alert_info_setvin);
			builder.setPositiveButton(context.getString(R.string.str_alert_info_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pos) {
							// The text is trimmed first. Empty input, invalid characters or fewer
							// than 17 characters show a toast and leave the dialog open; a
							// 16-character entry is rejected.
							String text = builder.getMessageText().trim();
							if ("".equals(text)) {
								ToastUtil
										.showToastWithDuration(
												context,
												context.getResources().getText(
														R.string.problem_feedback_vin_input),
												0);
							} else {
								if (ConfigStore.hasInvalidVinChars(text)
										|| text.length() < 17) {
									ToastUtil
											.showToastWithDuration(
													context,
													context.getResources()
															.getText(
																	R.string.problem_feedback_edit_vin),
													0);
								} else {
									ListResult listResult = new ListResult();
									listResult.setCount(uiData.getType());
									listResult.setMessage(uiData.getLabel());
									Vector<String> vector = new Vector<String>();
									vector.add("YES");
									listResult.setItems(vector);
									// The VIN is stored in the analysis manager before the reply
									// is sent.
									diagnosisManager.setVin(text);
									diagnosisManager.getDataStream().send(
											listResult);
									dialog.dismiss();
								}
							}
						}
					});

			builder.setNegativeButton(context.getString(R.string.str_alert_info_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pos) {
							ListResult listResult = new ListResult();
							listResult.setCount(uiData.getType());
							listResult.setMessage(uiData.getLabel());
							Vector<String> vector = new Vector<String>();
							vector.add("NO");
							listResult.setItems(vector);
							diagnosisManager.getDataStream().send(listResult);
							dialog.dismiss();
						}
					});

			mAnalyseDialog = builder.build();
			mAnalyseDialog.setOwnerActivity(getActivity());
			mAnalyseDialog.setCancelable(false);
			mAnalyseDialog.show();
		}
	}

	private void unregisterPayResultReceiver() {
		// Guarded so a receiver that was never registered is not unregistered; the field is then
		// cleared.
		if (payResultReceiver != null) {
			getActivity().unregisterReceiver(payResultReceiver);
			payResultReceiver = null;
		}
	}

	@Override
	public void showDialogMsg(UiShowData uiData, int actionCode) {
		uiData.getType();
		showStepMsgDlg(uiData, actionCode);
	}

	@Override
	public void showLoadingVciConfig() {
		LoadingDialog.dismiss();
		LoadingDialog.show(getActivity(),
                getString(R.string.str_alert_load_data), false, false, null);
	}

	@Override
	public void notifyActiveResult(UiShowData uiData) {
		if (handleJsonData(uiData)) {
			return;
		}
		LoadingDialog.dismiss();
		handleReloadPath(uiData);
		List<String> vectorValue = uiData.getVectorValue();
		// A non-empty result must have at least two values, since [1] is read too.
		if (vectorValue != null && vectorValue.size() > 0) {
			final String result = vectorValue.get(0);
			// 标记激活的配置包是否为不支持扫描系统的配置包
			final String secondFlag = vectorValue.get(1);
			if (result.equals("true")) {
				// 每次激活成功移除一级页面标记
				PageStore.removeLastPage(pageMap);

				// When Bluetooth is required and no link is in progress or open (Bluetooth
				// connecting, USB or BLE), the result is dropped.
				if (bluetoothRequired
						&& !BluetoothConnector.getInstance().isConnecting()
						&& !UsbDataTransfer.getInstance().isDeviceOpened()
						&& !BleConnectionManager.getInstance()
						.isConnected()) {
					return;
				}

				// 判断是否是扫描流程，若flag的第二项标记为true则跳过选择页面
				if (scanMode) {
					// In the scan flow the car-type chooser opens unless the flag in [1] is
					// "true"; with "true" nothing more happens here.
					if (!secondFlag.equals("true")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						if (operationMode.equals("1")) {
							intent.putExtra("Manual", true);
						} else {
							intent.putExtra("Manual", false);
						}
						// 提示激活成功
						ToastUtil.showToastResWithDuration(getActivity(),
								R.string.str_alert_manual_system_success,
								0);
						intent.putExtra("label", uiData.getLabel());
						intent.putExtra("activeName", activeName);
						intent.putExtra("QuitFuntion", uiData.getQuitFunction());
						bundle.putString("Path", programPath);
						intent.putExtra("titleleader", uiData.getTitleLeader());
						intent.putExtra("list_child_id", selectedChildId);
						intent.putExtra("scanMenu", scanMenu);
						bundle.putString("countryName", countryName);
						bundle.putString("vehicle_num", vehicleNum);
						bundle.putString("BaseDiagnosisProgramPath", baseProgramPath);
						bundle.putParcelable("route_menu", routeMenu);
						intent.putExtras(bundle);
						intent.setClass(getActivity(), ChooseCarTypeActivity.class);
						startActivityForResult(intent, 400);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				} else {
					// The activated ECU list is cached statically for the function screen before
					// it starts.
					DataCache.listCache = ConfigStore.getConfigValue("active_ecu");
					Intent intent = new Intent();
					if (operationMode.equals("1")) {
						intent.putExtra("Manual", true);
					} else {
						intent.putExtra("Manual", false);
					}
					intent.putExtra("ProgramPath", programPath);
					intent.putExtra("isEncryption", encrypted);
					intent.putExtra("activeName", activeName);
					intent.putExtra("QuitFuntion", uiData.getQuitFunction());
					intent.putExtra("SystemPath", uiData.getActivePath());
					intent.putExtra("titleleader", uiData.getTitleLeader());
					// 添加需要刷写ECU的列表
					intent.putExtra("brushWriteECUList", (Serializable) vciConfig.getAppBrushWriteECUList());
					// The ECU flashing list comes from vciConfig, so loadVciConfigSuccess must
					// have run before this success.
					intent.setClass(context, ChooseFunctionActivity.class);
					startActivityForResult(intent, 400);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			} else {
				// Failure stops analysis, then the package's VCICfg.xml is reloaded to count its
				// function units.
				diagnosisManager.stopAnalyse();

				// Example with 3 units: the first try used unit 0; failures load units 1 and 2;
				// the next failure makes retryCount 3, which is above 2, so it resets to 0 and
				// shows the failure dialog.
				retryCount++;
				newVciConfig = new VciCfgLoader().load(activePath + File.separator
						+ "VCICfg.xml");
				int size = newVciConfig.getFunctionUintList().size();
				if (retryCount > size - 1) {
					retryCount = 0;
					// 激活失败之后删掉当前堆栈信息
					PageStore.removeLastPage(pageMap);
					InformationDialog.InformationDialogBuilder b = new InformationDialog.InformationDialogBuilder(
							context);
					b.setTitleRes(R.string.str_alert_active_ECU_failed_title);
					// "auto" scans suggest choosing the brand by hand; other failures show the
					// left-aligned activation failure text.
					if (scanMenu != null
							&& scanMenu.getVw_key().equals("auto")) {
						b.setMessage(context.getResources().getString(
								R.string.choose_car_brand_tip));
					} else {
						b.setMessage(context.getResources().getString(
								R.string.str_alert_active_ECU_failed));
						b.setGravityName("left");
					}
					b.setButton(context.getResources().getString(
							R.string.str_alert_info_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int pos) {
									dialog.dismiss();
								}
							});
					InformationDialog informationDialog = b.create();
					// The feedback button opens FeedbackActivity through the close callback and
					// dismisses this dialog.
					informationDialog.addFeedbackButton(context);
					informationDialog.setCloseCallback(new CloseCallback() {

						@Override
						public void onClose() {
							startProblemFeedBack();
							feedbackDialog.dismiss();
						}
					});
					feedbackDialog = informationDialog;
					informationDialog.setOwnerActivity((Activity) context);
					feedbackDialog.setCancelable(false);
					feedbackDialog.show();
				} else {
					// The next unit is loaded with the same paths and comes back through
					// loadVciConfigSuccess.
					flashController.startLoad(programPath, activePath,
                            retryCount);
				}
			}
		}
	}

	@Override
	public void notiyQuitResult(int code) {
		diagnosisManager.setAnalysing(false);
		LoadingDialog.dismiss();
		if (code == 16) {
			diagnosisManager.stopAnalyse();
			// 诊断结束
			ProtocolLibLoader.getInstance().deleteLibrary();
		}

	}

	/**
	 * Receives results of the demo bin transfer. Codes 0 and 239 continue with the next bin or
	 * start analysis; 17 does the same with a success loading text; code 10000 updates progress;
	 * listed failure codes and unknown ones close the loading dialog, most with a toast.
	 */
	private static class MainHandler extends WeakRefHandler<VehicleRightActivity> {
		private final VehicleRightActivity owner = getRef();

		MainHandler(VehicleRightActivity context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 13:
					LoadingDialog.dismiss();
					ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.restart_vci_success));
					break;

				// Together with writeAppDemoBin this forms a loop: each completed write sends the
				// next queued file, and an empty queue starts analysis.
				case 0:
					LoadingDialog.dismiss();
					if (owner.appDemoBinList.size() > 0) {
						ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.write_app_demo_bin_success));
						owner.writeAppDemoBin();
					} else {
						owner.startAnalyse();
					}
					break;
				case 239:
					LoadingDialog.dismiss();
					if (owner.appDemoBinList.size() > 0) {
						ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.write_app_demo_bin_success));
						owner.writeAppDemoBin();
					} else {
						owner.startAnalyse();
					}
					break;
				case 15:
					LoadingDialog.dismiss();
					ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.write_time_out));
					break;
				case 17:
					LoadingDialog.dismiss();
					if (owner.appDemoBinList.size() > 0) {
						owner.showLoading(owner.getString(R.string.write_temp_file_success));
						owner.writeAppDemoBin();
					} else {
						owner.showLoading(owner.getString(R.string.write_temp_file_success));
						owner.startAnalyse();
					}
					break;

				case 5:
					LoadingDialog.dismiss();
					ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.write_temp_file_failure));
					break;

				case 7:
					LoadingDialog.dismiss();
					ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.write_error));
					break;
				case 11:
					LoadingDialog.dismiss();
					ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.bluetooth_disconnected));
					break;
				case 10:
					LoadingDialog.dismiss();
					ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.write_bin_file_not_found));
					break;
				case 9:
					LoadingDialog.dismiss();
					ToastUtil.showToastText(owner.getActivity(), owner.getString(R.string.write_temp_file_failure));
					break;

				case 10000:
					// msg.obj must be a ProgressInfo. A total of 0 shows its text unchanged;
					// otherwise integer percent is current*100/total, e.g. 37 of 200 gives 18%.
					ProgressInfo info = (ProgressInfo) msg.obj;
					if (info.getTotal() == 0) {
						owner.showLoading(info.getText());
					} else {
						int p = info.getCurrent() * 100 / info.getTotal();
						StringBuilder sb = new StringBuilder();
						sb.append(owner.context.getResources().getString(
								R.string.ecu_brush_write_finish_schedule));
						sb.append(p);
						sb.append("%");
						owner.showLoading(sb.toString());
					}
					break;
				default:
					LoadingDialog.dismiss();
					break;
			}
		}
	}

	/**
	 * Created with the activity instance and passed to every file transfer, so results come back
	 * on the main thread.
	 */
	Handler handler = new MainHandler(this);
	
	private void writeAppDemoBin() {
		// Writes only the first queued bin whose numeric id lies between 1 and
		// BluetoothTransferClient.maxFrames, so the lowest valid id goes first. Each call sends
		// one file and returns; MainHandler calls again when it finishes.
		for (int i = 0; i < appDemoBinList.size(); i++) {
			for (int k = 1; k <= BluetoothTransferClient.maxFrames; k++) {
				if (appDemoBinList.get(i) != null &&
                        appDemoBinList.get(i).getId() != null &&
                        k == Integer.parseInt(appDemoBinList.get(i).getId())) {
					BluetoothTransferClient manager = BluetoothTransferClient.getInstance();
					String path = activePath + File.separator + appDemoBinList.get(i).getAppDemoBinPath()
							+ File.separator + appDemoBinList.get(i).getAppDemoBinName();
					String section = appDemoBinList.get(i) == null ? "" : appDemoBinList.get(i).getSection();
					int sectionValue = getSectionIndex(section);
					int type = getWriteType(appDemoBinList.get(i).getType());
					// Removing the entry before sending means a failed write is not retried from
					// this queue.
					appDemoBinList.remove(i);
					// The transfer uses the Bluetooth connector's socket and reports to the
					// handler.
					manager.connectFile(vciManager.getSocket(), path, type, sectionValue, handler);
					// 每次只写入一个文件，写入结果由handler回调后继续
					return;
				}
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vehivleright;
	}

	/**
	 * Also sets up the title bar's back button, which repeats onKeyDown's level removal and
	 * breadcrumb update but does not touch pageMap.
	 */
	private void initView() {
		menuContainer = (FrameLayout) findViewById(R.id.linearVehicleRight);

		mTitleBar.setLeftIcon(R.drawable.back);

		mTitleBar
				.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {

					@Override
					public void onTitleBarLeftViewClickListener() {
						// With the menu hidden only the breadcrumb cache is cleared and the
						// activity stays open.
						if (menuContainer.getVisibility() != View.VISIBLE) {
							CacheData.contextCache.clear();
							return;
						}
						ActivityBase.tvCbPath = (EllipSizeTextView) findViewById(R.id.tvCbPath);
						int last = menuContainer.getChildCount() - 1;
						if (last < 0)
							return;
						if (menuContainer.getChildCount() == 1) {
							titleMap = CommonUtils.removeLastItem(titleMap);
							saveTitleMap(titleMap);
							menuLevel = 0;
							finish();
							overridePendingTransition(R.anim.in_from_left,
									R.anim.out_to_right);
						} else {
							if (menuContainer.getChildAt(last).getVisibility() == View.VISIBLE) {
								menuLevel = last;
								menuContainer.removeViewAt(menuLevel);
								titleMap = CommonUtils.removeLastItem(titleMap);
								saveTitleMap(titleMap);
							}
						}
					}

					@Override
					public void onTitleBarRightViewClickListener() {
					}

					@Override
					public void onTitleBarTitleTextClickListener() {
					}

				});

	}
}
