/*
 * Edits a store's profile: form fields are filled from a BusinessInfoBean passed in the launching
 * intent, changed through pickers, popups, other activities and EventBus messages, and submitted
 * as one request map through TechnicanInfoPresenter. Saving is a chain driven by the shared saving
 * and uploading flags. The title bar's save button requests an OSS upload path, and the avatar
 * file is uploaded while saving is true. The five store-style images are then uploaded one at a
 * time while uploading is true, and each returned path is appended to a hand-built JSON object.
 * When the queue runs out, a Handler message closes that JSON and calls submitStoreInfo; the
 * server reply then either finishes the activity, opens login, or is passed to HttpRespondCode.
 * Avatar images come from the gallery or the camera, go through a crop activity, and are written
 * as JPEG to a fixed per-user file that the save chain uploads.
 */
package com.jallalor.mds.storeInfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.TimePicker;

import com.jallalor.mds.activity.personal.ClipImageActivity;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.callback.StringPairCallback;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.file.OssUploader;
import com.jallalor.mds.sdk.certification.OssPathCallback;
import com.jallalor.mds.sdk.file.presenter.ImagePresenter;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.util.FileUriUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessInfoBean;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessStyleListBean;
import com.jallalor.mds.sdk.storeinfomation.bean.ScopeListBean;
import com.jallalor.mds.sdk.storeinfomation.bean.StoreStyleListBean;
import com.jallalor.mds.sdk.technicalbean.IMvpView;
import com.jallalor.mds.sdk.technicalbean.StoreMessage;
import com.jallalor.mds.sdk.technicalbean.StoreMessageInfo;
import com.jallalor.mds.sdk.technicalbean.TechnicanInfoPresenter;
import com.jallalor.mds.sdk.technicianinformation.bean.OssPathBean;
import com.jallalor.mds.technicianInfo.BrandKindActivity;
import com.jallalor.mds.technicianInfo.MultiChoicePopup;
import com.jallalor.mds.technicianInfo.SelectPopup;
import com.jallalor.mds.view.BusinessScopePopupWindow;
import com.jallalor.mds.view.TitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CircleImageView;

import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.jallalor.mds.util.CommonUtils;

/**
 * 类名称：编辑店铺信息
 */
public class EditStoreActivity extends ActivityBase implements IMvpView, StringPairCallback,
        View.OnClickListener, OssPathCallback,
        OssUploader.SuccessListener, OssUploader.ErrorListener,
        PermissionCallback {
    /**
     * Log tag for the debug line in submitStoreInfo; it holds the fully qualified class name.
     */
    private static String TAG=EditStoreActivity.class.getName();
    /**
     * Created in onCreate after initData. It loads the business scope list for showScopePicker and
     * receives the final update map from submitStoreInfo.
     */
    private TechnicanInfoPresenter presenter; // 接口引用类

    /**
     * Address parts. They start empty, are filled from the store data and are replaced together by
     * the service-area event; submitStoreInfo refuses to send unless all four are non-empty.
     */
    private String province;
    private String city;
    private String region;
    private String address;

    @ViewInject(R.id.store_item_username)
    private EditText usernameInput; // 用户名角输入根
    @ViewInject(R.id.store_item_1)
    private EditText abbreviationInput; // 用户简称
    @ViewInject(R.id.store_linear_2)
    private LinearLayout shopHoursLayout; // 营业时间角标
    @ViewInject(R.id.store_item_2)
    private TextView shopHoursText; // 营业时间输入框
    @ViewInject(R.id.store_item_3)
    private EditText linkmanInput; // 联系人输入框
    @ViewInject(R.id.store_item_4)
    private EditText telInput; // 联系电话输入框
    @ViewInject(R.id.store_linear_5)
    private LinearLayout locationLayout; // 服务区域角标
    @ViewInject(R.id.store_item_5)
    private TextView locationText; // 服务区域输入框
    @ViewInject(R.id.store_linear_6)
    private LinearLayout styleLayout; // 店铺风格角标
    /**
     * Shows the number of store-style photos, not the style itself; updateStyleJson and the
     * StoreMienActivity result both set it.
     */
    @ViewInject(R.id.store_item_6)
    private TextView photoCountText; // 图片数量

    @ViewInject(R.id.store_linear_7)
    private LinearLayout levelLayout; // 店铺等级角标
    @ViewInject(R.id.store_item_7)
    private TextView levelText; // 店铺等级输入框
    @ViewInject(R.id.store_linear_8)
    private LinearLayout categoryLayout; // 经营类别角标
    @ViewInject(R.id.store_item_8)
    private TextView categoryText; // 经营类别输入框

    @ViewInject(R.id.store_linear_9)
    private LinearLayout serverModeLayout; // 服务方式角标
    @ViewInject(R.id.store_item_9)
    private TextView serverModeText; // 服务方式输入框

    @ViewInject(R.id.store_linear_10)
    private LinearLayout brandLayout; // 维修车型角标
    @ViewInject(R.id.store_item_10)
    private TextView brandText; // 车型输入框


    @ViewInject(R.id.store_linear_11)
    private LinearLayout scopeLayout; // 主营业务
    @ViewInject(R.id.store_item_11)
    private TextView scopeText; // 业务值
    @ViewInject(R.id.editScrollView)
    private ScrollView scrollView;

    /**
     * Bound to the same view id as scopeText, so the scope popup writing here changes the text
     * that submitStoreInfo reads and sends.
     */
    @ViewInject(R.id.store_item_11)
    private TextView scopeValueText; // 业务值


    @ViewInject(R.id.store_linear_image_avatar)
    private LinearLayout avatarLayout; // 修改头像的角标
    @ViewInject(R.id.store_imageButton)
    private CircleImageView avatarImage; // 头像


    /**
     * A separately inflated copy of the layout, used only as the anchor view passed to
     * showAtLocation by the popups.
     */
    private View rootView; // 布局根View
    /**
     * Store data from the launching intent. When an option list was never built, submitStoreInfo
     * sends this bean's stored level, category and repair-mode codes.
     */
    private BusinessInfoBean storeInfo; // 店铺信息类
    /**
     * Starts as the store's current avatar URL and is replaced by the uploaded path when the
     * avatar upload in the save chain succeeds; it is sent as headerImage.
     */
    private String headerImageUrl; // 店铺头像
    /**
     * These three option lists stay null until their popup is opened. Once built, submitStoreInfo
     * sends the index of the matching text instead of the stored code.
     */
    private List<String> categoryOptions;  // 经营类别选项
    private List<String> levelOptions; // 等级选项
    private List<String> serverModeOptions; // 服务方式选项

    /**
     * Parsed store-style values. It is passed to StoreMienActivity, and onAllImagesUploaded reads
     * it to build the upload queue in a fixed order.
     */
    private StoreStyleListBean styleList; // 店铺风格


    /**
     * Builds the businessStyle JSON during a save. The save button resets it to "{",
     * appendStyleEntry adds one entry per queue slot, and uiHandler closes it.
     */
    private StringBuilder styleJsonBuilder = new StringBuilder();
    /**
     * The businessStyle JSON that is submitted. updateStyleJson, the style-screen result (request
     * 1000) and uiHandler after uploading can each set it; whichever ran last wins.
     */
    private String styleJsonBuilderResult;


    /**
     * Order matters here: views are injected before initData binds values into them, and the
     * presenter, temp avatar file, image presenter and permission requester all exist before any
     * click can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every @ViewInject field; the title bar setup and initData below depend on it.
        ViewUtils.inject(this);
        mTitleBar.setTitleText(getString(R.string.tech_edit_btn));
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.tech_mine_save);
        mLead.setVisibility(View.GONE);
        HashMap<Integer, String> result = new HashMap<>();
        //获取数据
        initData();
        // Built after initData, so the presenter is not available while the form is being bound.
        presenter = new TechnicanInfoPresenter(context, this);
        //点击事件
        setListener();

        //       头像文件
        tempPhotoFile=new File(StoragePaths.storeIconDir, mSharedFileUtils.getUserId() + "store.jpg");
        //上传图片工具
        imagePresenter = new ImagePresenter(this);
        //权限管理
        mPermissionHelper = new PermissionRequester(this, this);

        // Clears any images still selected in the shared ImagePicker instance, so this screen
        // starts with none.
        imagePicker = ImagePicker.getInstance();
        //初始化
        imagePicker.clearSelectedImages();

    }


    /**
     * 数据初始化
     */
    private void initData() {
        // Defaults that remain in place if bindStoreInfo throws before it reads the store's
        // address.
        province = "";
        city = "";
        region = "";
        address = "";
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a BusinessInfoBean under "store_data"; the value is
        // passed straight to bindStoreInfo.
        BusinessInfoBean info = (BusinessInfoBean) bundle.get("store_data");
        bindStoreInfo(info);
    }

    /**
     * 绑定数据更新UI
     */
    private void bindStoreInfo(BusinessInfoBean info) {
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        // Any exception while binding, including a null bean, is caught and printed. Fields set
        // before the failure keep their values, and the rest keep what the layout gave them.
        try {
            storeInfo = info;
            province = storeInfo.getProvince();
            city = storeInfo.getCity();
            region = storeInfo.getRegion();
            address = storeInfo.getAddress();
            // The parts are joined with no separator for display; for example province "A", city
            // "B", region "C" and address "D" show as "ABCD". The parts themselves are kept
            // separately for the area picker and for the request.
            String serviceAreaText = province + city + region + address;
            usernameInput.setText(storeInfo.getCompany());
            abbreviationInput.setText(storeInfo.getAbbreviation());
            shopHoursText.setText(storeInfo.getShopHours());
            linkmanInput.setText(storeInfo.getLinkman());
            telInput.setText(storeInfo.getTel());
            locationText.setText(serviceAreaText);
            levelText.setText(storeInfo.getLevelString());
            categoryText.setText(storeInfo.getCategoryString());
            serverModeText.setText(storeInfo.getRepairModeString());
            brandText.setText(storeInfo.getBrand());
            scopeText.setText(storeInfo.getScope());
            headerImageUrl = storeInfo.getHeaderImage();
            // Glide loads the current avatar URL into the circular image asynchronously.
            com.bumptech.glide.Glide.with(this)
                    .load(headerImageUrl)
                    .into(avatarImage);
            // Derives styleList and styleJsonBuilderResult from the store's existing style list,
            // so a save made without opening the style screen still has those values to queue and
            // send.
            updateStyleJson();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //将sv滚动到顶部
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * EventBus subscriber that runs on the main thread. The area event replaces all four address
     * parts and the displayed text together; the service-way and brand events only set their text,
     * and any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GetStoremessage(StoreMessage storeMessage) {
        StoreMessageInfo info = storeMessage.getMessage();
        switch (storeMessage.getEvent()) {
            case STORE_SERVER_AREA_CONFIRM:
                String serviceAreaText = info.getProvince() + info.getCity() + info.getRegion() + info.getAddress();
                province = info.getProvince();
                city = info.getCity();
                region = info.getRegion();
                address = info.getAddress();
                locationText.setText(serviceAreaText);
                break;
            case STORE_SERVER_WAY_CONFIRM:
                serverModeText.setText(info.getMessage());
                break;
            case STORE_BRAND_KIND_CONFIRM:
                brandText.setText(info.getMessage());
                break;
            default:
        }
    }

    /**
     * Wires every row to onClick and handles the title bar. The left view goes back, and the right
     * view starts the save chain.
     */
    private void setListener() {
        shopHoursLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        styleLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        serverModeLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        scopeLayout.setOnClickListener(this);

        avatarLayout.setOnClickListener(this);
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                onBackPressed();
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }

            @Override
            public void onTitleBarRightViewClickListener() {
                // Saving does nothing unless WifiNet() returns true.
                if (!WifiNet()){
                    return;
                }
                // Resets the shared JSON builder to an open brace before the upload chain starts
                // appending entries to it.
                styleJsonBuilder.setLength(0);
                styleJsonBuilder.append("{");
                // saving marks the avatar phase. While it is set, onOssPathLoaded uploads the
                // header image and onSuccess(String) records its path.
                saving = true;
                LoadingDialog.show(context,R.string.str_update_img_tips,false,false,null);
                // Asks for an upload path under the header key. The chain continues in
                // onOssPathLoaded, and the loading dialog stays up until uiHandler dismisses it.
                imagePresenter.getOssPath(AppConfig.grabApiUrl, AppConfig.grabHeadKey);
            }
        });
    }

    /**
     * Clicks are handled only when ClickFilter.checkClick returns 1 for the view with a 500 ms
     * argument; otherwise they are dropped.
     */
    @Override
    public void onClick(final View v) {
        if (ClickFilter.checkClick(v, 500L) == 1) {
            switch (v.getId()) {
                case R.id.store_linear_2:  // 选择营业时间
                    showTimePicker();
                    break;

                case R.id.store_linear_5: // 服务区域
                    // The area picker opens only when location services are on. Otherwise a dialog
                    // offers to open the location settings.
                    boolean isEnabled= CommonUtils.isLocationEnabled(getActivity().getContentResolver());
                    if(isEnabled) {
                        Intent mintent = new Intent();
                        Bundle mbundle = new Bundle();
                        // The current address parts are passed to the area picker as its starting
                        // values.
                        mbundle.putString("province", province);
                        mbundle.putString("city", city);
                        mbundle.putString("area", region);
                        mbundle.putString("address_detail", address);
                        mintent.putExtras(mbundle);
                        startActivity(mintent, ServiceAreaActivity.class);
                    }else{
                        showAlertDialog("提示","检测到没有打开定位服务，为保证软件正常运行，请打开定位服务。");
                    }
                    break;

                case R.id.store_linear_6: // 店铺风格
                    if (!WifiNet()){
                        return;
                    }

                    Intent mintent = new Intent();
                    Bundle mbundle = new Bundle();
                    // Passes the current parsed style list. The edited list comes back in
                    // onActivityResult under request code 1000.
                    mbundle.putSerializable("businessStyleList", styleList);
                    mbundle.putString("form_type", "EditStoreActivity");
                    mintent.putExtras(mbundle);
                    startActivityForResult(mintent,StoreMienActivity.class,1000);
                    break;

                case R.id.store_linear_7: // 商家等级
                    // Options are rebuilt from string resources on each open, and the current text
                    // is passed along with them.
                    levelPopup = new SelectPopup(context, levelItemListener);
                    levelOptions = new ArrayList<>();
                    levelOptions.add(getResources().getString(R.string.store_level_1));
                    levelOptions.add(getResources().getString(R.string.store_level_2));
                    levelOptions.add(getResources().getString(R.string.store_level_3));
                    levelPopup.setData(levelOptions, levelText.getText().toString(), true);
                    levelPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.store_linear_8: // 经营类别
                    // Reuses the levelPopup field. categoryItemListener dismisses levelPopup, so
                    // that field must hold this popup while it is shown.
                    levelPopup = new SelectPopup(context, categoryItemListener);
                    //经营类别
                    categoryOptions = new ArrayList<>();
                    categoryOptions.add(getResources().getString(R.string.store_category_1));
                    categoryOptions.add(getResources().getString(R.string.store_category_2));
                    categoryOptions.add(getResources().getString(R.string.store_category_3));
                    categoryOptions.add(getResources().getString(R.string.store_category_4));
                    categoryOptions.add(getResources().getString(R.string.store_category_5));
                    categoryOptions.add(getResources().getString(R.string.store_category_6));
                    categoryOptions.add(getResources().getString(R.string.store_category_7));
                    categoryOptions.add(getResources().getString(R.string.store_category_8));
                    levelPopup.setData(categoryOptions, categoryText.getText().toString(), true);
                    levelPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.store_linear_9: // 维修方式
                    // The type "0" matches the branch in onKeyValue that fills the service-mode
                    // text.
                    serverModePopup = new MultiChoicePopup(context, "0", this);
                    serverModeOptions = new ArrayList<>();
                    serverModeOptions.add(getString(R.string.store_server_0));
                    serverModeOptions.add(getString(R.string.store_server_1));
                    serverModeOptions.add(getString(R.string.store_server_2));
                    serverModePopup.initData(serverModeOptions, serverModeText.getText().toString().trim());
                    serverModePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.store_linear_10: // 维修车型
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Tells BrandKindActivity that it was opened from the store screen, and passes
                    // the current brand text as its starting data.
                    bundle.putString("brand_flag", "store");
                    bundle.putString("brand_data", brandText.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivity(intent, BrandKindActivity.class);
                    break;
                case R.id.store_linear_image_avatar: // 修改头像
                    // Two fixed choices, gallery and camera. setPorblem_popWindow compares the
                    // chosen row's text against the same resources.
                    avatarOptions = new ArrayList<>();
                    avatarOptions.add(getString(R.string.tech_caram_item1));
                    avatarOptions.add(getString(R.string.tech_caram_item2));
                    avatarPopup = new SelectPopup(context, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            avatarPopup.dismiss();
                            // Dismisses the popup first, then acts on the chosen row index.
                            setPorblem_popWindow(position);
                        }
                    });
                    avatarPopup.setData(avatarOptions, null, false);
                    avatarPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.store_linear_11:// 主营业务

                    // Fetches the scope list from the server before any popup is shown.
                    showScopePicker();
                    break;
            }
        }
    }

    /**
     * 服务方式、主营业务弹窗选择回调
     */
    @Override
    public void onKeyValue(String value, String type) {
        // Type "0" fills the service-mode text and type "1" the scope text; any other type is
        // ignored.
        if ("0".equals(type)) {
            serverModeText.setText(value);
        } else if ("1".equals(type)) {
            scopeText.setText(value);
        }
    }


    /**
     * Loads the scope list, marks the entries already named in the current scope text as checked,
     * and shows them in a popup. A missing list or a request error shows the same failure toast.
     */
    private void showScopePicker() {
        presenter.getScope(new SimpleOkHttpCallback<ScopeListBean>() {
            @Override
            public void onSuccess(Response response, ScopeListBean result) {
                super.onSuccess(response, result);

                List<ScopeListBean.ScopesBean> mScopesBeans = result.getScopes();
                if (mScopesBeans != null) {
                    for (int i = 0; i < mScopesBeans.size(); i++) {
                        // Clears every checked flag first, so only names in the current text end
                        // up checked.
                        mScopesBeans.get(i).setChecked(0);
                    }
                    String scopeStr = scopeText.getText().toString().trim();
                    // The text is split on commas and compared by exact name. For example, "A,B"
                    // checks the entries named "A" and "B". An empty text gives one empty token,
                    // which matches only an entry with an empty name.
                    String[] scopes = scopeStr.split(",");

                    for (int i = 0; i < mScopesBeans.size(); i++) {
                        for (int j = 0; j < scopes.length; j++) {
                            if (scopes[j].equals(mScopesBeans.get(i).getName())) {
                                mScopesBeans.get(i).setChecked(1);
                            }
                        }
                    }

                    BusinessScopePopupWindow scopePopupWindow = new BusinessScopePopupWindow(context, mScopesBeans);
                    scopePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    scopePopupWindow.setOnScopeSelectedListener(new BusinessScopePopupWindow.OnScopeSelectedListener() {
                        @Override
                        public void onScopeSelected(String scopes) {
                            // The selected scopes overwrite the text in the shared scope view.
                            scopeValueText.setText(scopes);
                        }
                    });
                } else {
                    // A reply without a scope list is treated like a failed request.
                    ToastUtil.showToastText(context, getString(R.string.get_scope_fail));
                }
            }

            @Override
            public void onError(Response request, int code, Exception e) {
                super.onError(request, code, e);
                ToastUtil.showToastText(context, getString(R.string.get_scope_fail));
            }
        });
    }

    /**
     * 回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image picker helper sees every result first. Then the request codes are handled
        // here: 0 is a gallery pick, 1 the camera, 2 the crop and 1000 the style screen.
        com.lzy.imagepicker.loader.ImageHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            try {
                // The picked image's uri goes straight to the crop screen; startClipActivity
                // ignores a null uri.
                startClipActivity(data.getData());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The camera writes to the file behind cameraUri, which openCamera sets, so
                    // that uri is cropped instead of the result data.
                    if(cameraUri != null) {
                        startClipActivity(cameraUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            //裁切图片
            if (resultCode == Activity.RESULT_OK) {
                Uri cutUri = data.getData();
                if (cutUri == null) return;

                // The cropped image is read back from the file behind the returned uri. A missing
                // uri or an undecodable file leaves the avatar unchanged.
                String path= FileUtils2.getPath(context, cutUri);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) return;
                // Applies the EXIF rotation only when it is non-zero, so upright images skip the
                // extra bitmap.
                int rotate = CommonUtils.getExifRotation(path);
                if(rotate!=0){
                    bitmap = CommonUtils.rotateBitmap(bitmap, rotate);
                }
                if (bitmap != null) {
                    Drawable cutIconDrawable = new BitmapDrawable(null, bitmap);
                    avatarImage.setImageDrawable(cutIconDrawable);

                }
                FileOutputStream fos = null;
                try {
                    // Overwrites the per-user avatar file at full JPEG quality; the save chain
                    // uploads this file as the header image.
                    fos = new FileOutputStream(tempPhotoFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 1000) {
    /* 更新店铺风格列表 */
    if(data == null) return;
            // The style screen returns its values as JSON under "picInfoList". That JSON becomes
            // both the parsed list and the businessStyle string.
            styleJsonBuilderResult=data.getExtras().getString("picInfoList");
            styleList = GsonUtils.fromJson(styleJsonBuilderResult,StoreStyleListBean.class);
            // Counts the five style slots that are non-empty. For example, only the door and the
            // rest area set gives "2".
            int styleListMum = 0;

            if (!TextUtils.isEmpty(styleList.getStoreDisplay())) {
                styleListMum += 1;
            }
            if (!TextUtils.isEmpty(styleList.getStoreDoor())) {
                styleListMum += 1;
            }
            if (!TextUtils.isEmpty(styleList.getWorkPosition())) {
                styleListMum += 1;
            }
            if (!TextUtils.isEmpty(styleList.getStoreEnvironment())) {
                styleListMum += 1;
            }
            if (!TextUtils.isEmpty(styleList.getCustomerRestArea())) {
                styleListMum += 1;
            }
            photoCountText.setText(String.format(context.getString(R.string.photo_mun), styleListMum + ""));
        }
    }

    /**
     * 更新到store风格
     */
    private void updateStyleJson() {
        // The count here is the size of the store's style list, before any entries are picked out.
        photoCountText.setText(String.format(context.getString(R.string.photo_mun), storeInfo.getStyleList().size() + ""));

        // This local builder shadows the field, so binding never touches the builder that the save
        // chain appends to.
        StringBuilder styleJsonBuilder = new StringBuilder();
        // Each static getter picks one entry for its slot from the style list; a slot with no
        // entry is left out of the JSON.
        BusinessStyleListBean shopMain = BusinessStyleListBean.getShopMain(storeInfo.getStyleList());
        BusinessStyleListBean shopTitle = BusinessStyleListBean.getShopTitle(storeInfo.getStyleList());
        BusinessStyleListBean shopStation = BusinessStyleListBean.getShopStation(storeInfo.getStyleList());
        BusinessStyleListBean shopEnv = BusinessStyleListBean.getShopEnv(storeInfo.getStyleList());
        BusinessStyleListBean shopRest = BusinessStyleListBean.getShopRest(storeInfo.getStyleList());
        styleJsonBuilder.append("{");
        if (shopMain!=null) {
            styleJsonBuilder.append("\"storeDisplay\"");
            styleJsonBuilder.append(":");
            styleJsonBuilder.append("\"" + shopMain.getStyleImage() + "\"");
            styleJsonBuilder.append(",");
        }
        if (shopTitle!=null) {
            styleJsonBuilder.append("\"storeDoor\"");
            styleJsonBuilder.append(":");
            styleJsonBuilder.append("\"" + shopTitle.getStyleImage() + "\"");
            styleJsonBuilder.append(",");
        }
        if (shopStation!=null) {
            styleJsonBuilder.append("\"workPosition\"");
            styleJsonBuilder.append(":");
            styleJsonBuilder.append("\"" + shopStation.getStyleImage() + "\"");
            styleJsonBuilder.append(",");
        }
        if (shopEnv!=null) {
            styleJsonBuilder.append("\"storeEnvironment\"");
            styleJsonBuilder.append(":");
            styleJsonBuilder.append("\"" + shopEnv.getStyleImage() + "\"");
            styleJsonBuilder.append(",");
        }
        if (shopRest!=null) {
            styleJsonBuilder.append("\"customerRestArea\"");
            styleJsonBuilder.append(":");
            styleJsonBuilder.append("\"" + shopRest.getStyleImage() + "\"");
            styleJsonBuilder.append(",");
        }
        styleJsonBuilder.append("}");

        String tstyleJsonBuilder=styleJsonBuilder.toString().trim();
        // Removes the comma just before the closing brace. For example, {"storeDoor":"x",} becomes
        // {"storeDoor":"x"}. With no entries the text is "{}", the checked character is "{", and
        // nothing is removed.
        if(",".equals(tstyleJsonBuilder.substring(tstyleJsonBuilder.length()-2,tstyleJsonBuilder.length()-1))){
            styleJsonBuilder.delete(tstyleJsonBuilder.length()-2,tstyleJsonBuilder.length()-1);
        }

        styleJsonBuilderResult=styleJsonBuilder.toString();
        // Parses the string just built, so styleList and styleJsonBuilderResult always describe
        // the same values.
        styleList = GsonUtils.fromJson(styleJsonBuilderResult,StoreStyleListBean.class);
    }

    /**
     * The texts of the avatar popup rows, rebuilt each time the avatar row is clicked.
     */
    private List<String> avatarOptions;

    /**
     * 提交更新数据
     */
 private void submitStoreInfo() {
        // Reads every field, stops at the first failed check with that check's toast, then builds
        // the request map and hands it to the presenter.
        String username = usernameInput.getText().toString().trim();
        String nickName = abbreviationInput.getText().toString().trim();
        String hours = shopHoursText.getText().toString().trim();
        String linkman = linkmanInput.getText().toString().trim();
        String tel = telInput.getText().toString().trim();
        String level = levelText.getText().toString().trim();
        String category = categoryText.getText().toString().trim();
        String repairMode = serverModeText.getText().toString().trim();
        String brand = brandText.getText().toString().trim();
        // Scope is not trimmed, unlike the other fields.
        String scope = scopeText.getText().toString();
        Logger.logDebug(TAG,"==p="+province+"==c="+city+"==r="+region+"==add="+address);
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_edit_username_hint);
            return;
        }
        if (TextUtils.isEmpty(hours)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_item2_toast);
            return;
        }
        if (TextUtils.isEmpty(linkman)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_edit_item3_hint);
            return;
        }
        // The phone number must be exactly 11 characters long; no other format check is made here.
        if (TextUtils.isEmpty(tel) || tel.length() != 11) {
            ToastUtil.showToastRes(getActivity(), R.string.store_edit_item4_hint);
            return;
        }

        // All four address parts are required; an area event that left any part empty blocks the
        // save.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(region) || TextUtils.isEmpty(address)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_item5_toast);
            return;
        }
        if (TextUtils.isEmpty(level)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_item6_toast);
            return;
        }
        if (TextUtils.isEmpty(category)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_item6_toast);
            return;
        }
        if (TextUtils.isEmpty(repairMode)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_item8_toast);
            return;
        }

        if (TextUtils.isEmpty(brand)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_item9_toast);
            return;
        }

        if (TextUtils.isEmpty(scope)) {
            ToastUtil.showToastRes(getActivity(), R.string.store_edit_item_hint);
            return;
        }

        Map<String, Object> param = new HashMap<>(1);
        param.put("method", "ims.bid.staff.manage.create.business");
        param.put("guid", mSharedFileUtils.getGuid());

        // With no store bean, the request is sent as a new store ("0" and "0"); otherwise as an
        // edit with an empty isSelect.
        if (storeInfo == null) {
            param.put("isEdit", "0");
            param.put("isSelect", "0");
        } else {
            param.put("isEdit", "1");
            param.put("isSelect", "");
        }
        // 图片
        param.put("headerImage", headerImageUrl);
        // The JSON that uiHandler closed after the upload chain, or the value from binding or the
        // style screen if that ran last.
        param.put("businessStyle", styleJsonBuilderResult);
        // 维修品牌
        param.put("brand", brand);
        // 经营类别
        if (categoryOptions != null) {
            // When the list was built, the 0-based index of the matching text is sent; for
            // example, the third option sends 2. Text that matches no option leaves the key out.
            for (int j = 0; j < categoryOptions.size(); j++) {
                if (category.equals(categoryOptions.get(j))) {
                    param.put("category", j);
                }
            }
        } else {
            // If the category popup was never opened, the store's original code is sent unchanged.
            param.put("category", storeInfo.getCategory());
        }
        // 地址
        param.put("province", province);
        // Region codes, street and gps are always sent empty; only the names from the area picker
        // are filled.
        param.put("provinceCode", "");
        param.put("city", city);
        param.put("cityCode", "");
        param.put("region", region);
        param.put("regionCode", "");
        param.put("street", "");
        param.put("address", address);
        param.put("gps", "");
        // 商家名
        param.put("company", username);
        // 商家等级
        if (levelOptions != null) {
            // Maps the level text to its 0-based option index, the same way as category.
            for (int j = 0; j < levelOptions.size(); j++) {
                if (level.equals(levelOptions.get(j))) {
                    param.put("level", j);
                }
            }
        } else {
            param.put("level", storeInfo.getLevel());
        }

        // 联系人
        param.put("linkman", linkman);
        // 服务方式
        if (serverModeOptions != null) {
            // Maps the service-mode text to its index only when the popup built the list. Text set
            // by the service-way event must match an option to be sent.
            for (int j = 0; j < serverModeOptions.size(); j++) {
                if (repairMode.equals(serverModeOptions.get(j))) {
                    param.put("repairMode", j);
                }
            }
        } else {
            param.put("repairMode", storeInfo.getRepairMode());
        }

        param.put("visitCost", "");
        param.put("scope", scope);
        param.put("shopHours", hours);
        // 手机号码
        param.put("tel", tel);
        // 商家介绍
        param.put("highlight", "");

        // Sends the map through the presenter; the save chain ends here.
        presenter.upDateStoreInfo(param);
    }

    /**
     * Shared by the level and category popups; avatarPopup is kept apart so choosing a photo
     * source can still dismiss a level popup.
     */
    private SelectPopup levelPopup;
    private MultiChoicePopup serverModePopup;
    private SelectPopup avatarPopup;

    /**
     * 经营类别选项点击事件
     */
    private AdapterView.OnItemClickListener categoryItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes the list built when the category popup was opened.
            categoryText.setText(categoryOptions.get(position));
            levelPopup.dismiss();
        }
    };

    /**
     * 店铺等级选项点击事件
     */
    private AdapterView.OnItemClickListener levelItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes the level list built when the level popup was opened.
            levelText.setText(levelOptions.get(position));
            levelPopup.dismiss();
        }
    };

    @Override
    public String[] getPermissions() {
        // Only the camera permission is requested; gallery picking does not go through this path.
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code that PermissionRequester uses for the camera permission request.
        return 10001;
    }

    @Override
    public void requestPermissionsSuccess() {
        // Opens the camera as soon as the permission is granted.
        openCamera();
    }

    @Override
    public void requestPermissionsFail() {
        // On refusal a dialog explains that the camera permission is needed, with get and cancel
        // buttons.
        questionDlg(context.getString(R.string.permission_msg_tip_camera),
                context.getString(R.string.permission_msg_get), context.getString(R.string.permission_msg_cancel),"left");
    }

    private void setPorblem_popWindow(int position) {
        // The row is chosen by comparing its text with the resource strings. The first choice
        // picks from the gallery (request 0), and the second checks the camera permission before
        // it opens the camera.
        if (avatarOptions.get(position).equals(getString(R.string.tech_caram_item1))) { // 从相册选取
            Intent imagePickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(imagePickerIntent, 0);
        } else if (avatarOptions.get(position).equals(getString(R.string.tech_caram_item2))) { // 现场拍照
            if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                openCamera();
            } else {
                mPermissionHelper.requestPermissions();
            }
        }
        // Also dismisses any level or category popup still held in levelPopup.
        if (levelPopup != null) {
            levelPopup.dismiss();
        }
    }

    private void openCamera() {
        // 启动系统相机
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight to the per-user avatar file through this uri; the request 1
        // result reads it back through cameraUri.
        cameraUri= FileUriUtils.getUriForFile(context,tempPhotoFile);// 获取拍摄照片后的输出路径
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(openCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read and write access on the uri to every activity that can handle the capture
        // intent, so whichever camera app runs can write the file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(openCameraIntent, 1);
    }

    /**
     * Set by openCamera and read when the camera result (request 1) arrives.
     */
    private Uri cameraUri;
    /**
     * Fixed per-user avatar file, assigned in onCreate. It is the camera output, the crop result
     * target and the header upload source.
     */
    private File tempPhotoFile=null;


    /**
     * A non-cancelable dialog; its only button opens the location settings.
     */
    private void showAlertDialog(String title, String message) {
        InformationDialog.InformationDialogBuilder mBuilder = new InformationDialog.InformationDialogBuilder(getActivity());
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setOkButton(getActivity().getString(R.string.confirm), (dialog, which) -> onOpenLocationSettings(dialog,which));
        Dialog dialog = mBuilder.build();
        dialog.setOwnerActivity(getActivity());
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onOpenLocationSettings(DialogInterface dialog, final int which) {
        CommonUtils.openLocationSettings(getActivity());
        dialog.dismiss();
    }

    private ImagePresenter imagePresenter;
    private OssUploader ossUploader;
    private ImagePicker imagePicker;
    private OssPathBean ossPath;
    /**
     * Receives the end-of-queue message from uploadNextImage. It closes the JSON object, removes a
     * trailing comma, stores the result and submits.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x3E9) {
                LoadingDialog.dismiss();
                styleJsonBuilder.append("}");
                String tstyleJsonBuilder=styleJsonBuilder.toString().trim();
                // Same trailing-comma removal as updateStyleJson. For example,
                // {"storeDisplay":"p",} becomes {"storeDisplay":"p"}; an empty "{}" is left alone.
                if(",".equals(tstyleJsonBuilder.substring(tstyleJsonBuilder.length()-2,tstyleJsonBuilder.length()-1))){
                    styleJsonBuilder.delete(tstyleJsonBuilder.length()-2,tstyleJsonBuilder.length()-1);
                }
                styleJsonBuilderResult=styleJsonBuilder.toString();
                submitStoreInfo();
            }
        }
    };

    /**
     * Index of the queue slot being uploaded. appendStyleEntry uses it to pick the JSON key for
     * that slot.
     */
    private int uploadIndex = 0;
    /**
     * True during the style-image phase; it routes the OSS callbacks to the queue.
     */
    private boolean uploading = false;
    /**
     * True from the save click until the avatar upload finishes or fails; it routes the OSS
     * callbacks to the header image.
     */
    private boolean saving = false;
    /**
     * Five entries in the order displayed, door, work position, environment and rest area,
     * matching cases 0 to 4 of appendStyleEntry.
     */
    private List<String> uploadQueue = new ArrayList<>();

    @Override
    public void onSuccess(String filePath) {
        // Success callback from OssUploader. In the style phase it records the returned path for
        // the current slot and moves on. In the avatar phase it stores the new header URL and
        // starts the style phase.
        if (uploading) {
            appendStyleEntry(uploadIndex, filePath);
            uploadIndex++;
            uploadNextImage();
        } else if (saving) {
            headerImageUrl = filePath;
            saving = false;
            onAllImagesUploaded();
        }
    }

    /**
     * The uploader built in onOssPathLoaded is given onError2 as its error callback, so upload
     * failures arrive there.
     */
    @Override
    public void onError(String error, int errorCode) {

    }

    @Override
    public void onError2(String name, String path) {
        // On failure the slot keeps its queued value instead of a new path, so the chain still
        // moves through all five slots. A failed avatar upload keeps the previous headerImageUrl.
        if (uploading) {
            appendStyleEntry(uploadIndex, uploadQueue.get(uploadIndex));
            uploadIndex++;
            uploadNextImage();
        } else if (saving) {
            saving = false;
            onAllImagesUploaded();
        }
    }

    private void appendStyleEntry(int index, String filePath) {
        // Index 0 to 4 selects the JSON key. An empty or null path adds nothing, so unset slots
        // are left out of the object.
        switch (index) {
            case 0:
                if (!TextUtils.isEmpty(filePath)) {
                    styleJsonBuilder.append("\"storeDisplay\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + filePath + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(filePath)) {
                    styleJsonBuilder.append("\"storeDoor\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + filePath + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(filePath)) {
                    styleJsonBuilder.append("\"workPosition\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + filePath + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(filePath)) {
                    styleJsonBuilder.append("\"storeEnvironment\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + filePath + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(filePath)) {
                    styleJsonBuilder.append("\"customerRestArea\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + filePath + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
        }
    }

    /**
     * Starts the style phase. It queues the five style values from styleList, resets the index and
     * requests a fresh upload path under the style key.
     */
    private void onAllImagesUploaded() {
        uploadQueue.clear();
        uploadQueue.add(styleList.getStoreDisplay());
        uploadQueue.add(styleList.getStoreDoor());
        uploadQueue.add(styleList.getWorkPosition());
        uploadQueue.add(styleList.getStoreEnvironment());
        uploadQueue.add(styleList.getCustomerRestArea());
        uploadIndex = 0;
        uploading = true;
        // onOssPathLoaded sees uploading set, with saving already cleared, and starts the first
        // queued upload.
        imagePresenter.getOssPath(AppConfig.grabApiUrl, AppConfig.grabStyleKey);
    }

    @Override
    public void onOssPathLoaded(OssPathBean result) {
        // A null result is ignored. Otherwise a new uploader is built for each path, and the flags
        // decide which phase continues.
        if (result != null) {
            ossPath = result;
            ossUploader = new OssUploader(context,result.getKeyId(),
                    result.getKeySecret(), result.getUploadUrl(),
                    result.getBucket(), EditStoreActivity.this::onSuccess, this::onError2);
            if (saving) {
                uploadHeaderImage();
            } else if (uploading) {
                uploadNextImage();
            }
        }
    }

    private void uploadHeaderImage() {
        ossUploader.uploadFile(ossPath.getPath(), tempPhotoFile.getPath(), ossPath.getDownloadUrl());
    }
    private void uploadNextImage() {
        // With five queued slots, the fifth callback makes uploadIndex 5, so this branch sends the
        // finish message instead of another upload.
        if (ossUploader != null && uploadQueue.size() > 0 && uploadIndex >= uploadQueue.size()) {
            uiHandler.sendEmptyMessage(0x3E9);
            uploading = false;
            return;
        }
        // Uploads the queued value for the current slot; onSuccess(String) or onError2 then
        // advances the index.
        ossUploader.uploadFile(ossPath.getPath(), uploadQueue.get(uploadIndex), ossPath.getDownloadUrl());

    }

    @Override
    public void showLoading() {
        // Shown while a presenter request is loading; hideLoading dismisses the same dialog.
        LoadingDialog.show(context, getString(R.string.str_alert_load_data), false, false, null);
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // No separate progress dialog is supplied; loading is shown through showLoading instead.
        return null;
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    @Override
    public int getLayoutId() {
        // Layout used both for this screen and for the separate rootView copy inflated in
        // bindStoreInfo.
        return R.layout.activity_edit_store;
    }

    /**
     * 选择营业时间
     */
    public void showTimePicker() {
        // Two-range time picker whose colors and sizes come from resources; the labels mark the
        // start and end times.
        TimePicker picker = new TimePicker(getActivity(), 0);
        picker.setCancelTextColor(getResources().getColor(R.color.vehicle_list_color));
        picker.setSubmitTextColor(getResources().getColor(R.color.vehicle_list_color));
        picker.setTopLineColor(getResources().getColor(R.color.divider_line_color));
        picker.setLineColor(getResources().getColor(R.color.divider_line_color));
        picker.setTextSize(getResources().getDimensionPixelSize(R.dimen.y13));
        picker.setTextColor(getResources().getColor(R.color.master_text_color));
        picker.setLineColor(getResources().getColor(R.color.divider_line_color));
        picker.setCancelTextSize(getResources().getDimensionPixelSize(R.dimen.y28));
        picker.setSubmitTextSize(getResources().getDimensionPixelSize(R.dimen.y28));
        picker.setCycleDisable(false);

        picker.setLabel(getString(R.string.store_begin_time), getString(R.string.store_end_time));

        picker.setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.y28));
        picker.setLabelTextColor(getResources().getColor(R.color.master_text_color));
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute,String endHour,String endMinute) {
                // Formats the hours as start-end, for example "08", "30", "18", "00" giving
                // "08:30-18:00".
                String timeString = hour + ":" + minute + "-" + endHour + ":" + endMinute;
                shopHoursText.setText(timeString);
            }
        });

        picker.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any loading dialog when the screen pauses, so it is not left over the next
        // screen.
        LoadingDialog.dismiss();
    }


    @Override
    public void onSuccess(Object result) {

         // The reply is parsed as a BaseHttpRespond from a JSON string. "10000" closes the screen
         // with a slide animation, "0002" opens login, and any other code goes to HttpRespondCode.
         BaseHttpRespond pic = GsonUtils.fromJson( (String)result,BaseHttpRespond.class);
        if (pic.getResult().equals("10000")) {
            this.finish();
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (pic.getResult().equals("0002")) {
            startLoginActivity();
        } else {
            HttpRespondCode.handleRespond(context, pic.getResult());
        }
    }

    public void startClipActivity(Uri uri) {
        // A null uri does nothing. Otherwise ClipImageActivity opens with type 1, and its result
        // comes back under request code 2.
        if (uri == null) {
            return;
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ClipImageActivity.class);
            intent.putExtra("type", 1);
            intent.setData(uri);
            startActivityForResult(intent, 2);
        }
    }

}
