/*
 * Lets a technician edit a profile form and send it to the server, including a head image and up
 * to five style photos. onCreate fills the form from the TechnicianInfoBean passed in the intent
 * and builds a JSON object of the existing style-photo URLs. Pickers, popups, child activities and
 * EventBus messages then change the field text. Saving is a chain of callbacks that share
 * isSaving, isUploadingPhotos, uploadQueue, uploadIndex and styleJsonBuilder: fetch an OSS path
 * for the head key, upload the cropped head file, fetch a path for the style key, upload the five
 * style slots one by one, and post a handler message that closes the JSON and calls
 * submitTechnicianInfo. That method validates the form, builds the request map and hands it to the
 * presenter, whose reply arrives in onSuccess(Object).
 */
package com.jallalor.mds.technicianInfo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.TextView;

import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jallalor.mds.activity.personal.ClipImageActivity;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.callback.StringPairCallback;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.PatternChecker;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.file.OssUploader;
import com.jallalor.mds.sdk.file.presenter.ImagePresenter;
import com.jallalor.mds.sdk.certification.OssPathCallback;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.util.FileUriUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.technicalbean.IMvpView;
import com.jallalor.mds.sdk.technicalbean.MessageEvent;
import com.jallalor.mds.sdk.technicalbean.TechnicanInfoPresenter;
import com.jallalor.mds.sdk.technicianinformation.bean.OssPathBean;
import com.jallalor.mds.sdk.technicianinformation.bean.StyleListBean;
import com.jallalor.mds.sdk.technicianinformation.bean.TechStyleListBean;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianInfoBean;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.TitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CircleImageView;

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
import org.json.JSONArray;

//编辑技师信息界面
public class EditTechActivity extends ActivityBase implements IMvpView, StringPairCallback, View.OnClickListener,
        OssPathCallback, OssUploader.SuccessListener, OssUploader.ErrorListener, PermissionCallback {
    private static String TAG = EditTechActivity.class.getName();
    @ViewInject(R.id.layout_tech_layout)
    private LinearLayout techLayout;
    @ViewInject(R.id.tech_imageButton)
    private CircleImageView headImage;
    @ViewInject(R.id.tech_item_1)
    private EditText nicknameInput;//昵称信息
    @ViewInject(R.id.tech_linear_2)
    private LinearLayout sexLayout;
    @ViewInject(R.id.tech_item_2)
    private TextView sexText;//性别信息
    @ViewInject(R.id.tech_linear_3)
    private LinearLayout ageLayout;
    @ViewInject(R.id.tech_item_3)
    private TextView ageText;//年龄信息
    @ViewInject(R.id.tech_item_4)
    private EditText contactInput;//电话信息
    @ViewInject(R.id.tech_item_5)
    private EditText emailInput;//邮箱信息
    @ViewInject(R.id.tech_linear_6)
    private LinearLayout areaLayout;
    @ViewInject(R.id.tech_item_6)
    private TextView serviceAreaText;//服务区域信息
    @ViewInject(R.id.tech_linear_7)
    private LinearLayout photoLayout;
    @ViewInject(R.id.tech_item_7)
    private TextView photoCountText;//形象照信息
    @ViewInject(R.id.tech_item_8)
    private EditText autographInput;//签名信息
    @ViewInject(R.id.tech_linear_9)
    private LinearLayout gradeLayout;
    @ViewInject(R.id.tech_item_9)
    private TextView gradeText;//等级类型信息
    @ViewInject(R.id.tech_linear_10)
    private LinearLayout brandLayout;
    @ViewInject(R.id.tech_item_10)
    private TextView brandText;//品牌类型信息
    @ViewInject(R.id.tech_linear_11)
    private LinearLayout maintenanceLayout;
    @ViewInject(R.id.tech_item_11)
    private TextView maintenanceText;//维修类型信息
    @ViewInject(R.id.tech_item_12)
    private EditText repairAgeInput;//从业年限
    @ViewInject(R.id.tech_item_13)
    private EditText specialtyInput;//技术特长

    /**
     * Both strings start as the bean's raw age value when it has at least four characters,
     * otherwise as empty. birthDate is later overwritten by the date picker as year-month-day, and
     * submit sends birthDate unless it is empty, in which case it sends initialAge.
     */
    private String initialAge;//初始化年龄信息
    private String birthDate;//用户年月日信息

    private TechnicanInfoPresenter presenter;

    private List<String> serviceKinds;//服务类型信息
    /**
     * A separate inflation of getLayoutId(), used only as the anchor view passed to showAtLocation
     * for the bottom popups.
     */
    private View rootView;
    /**
     * Stays null until the grade popup has been opened. Submit uses that state to choose between
     * mapping the grade text to a list index and resending the bean's own grade.
     */
    private List<String> gradeOptions;//等级类型信息
    private List<String> sexOptions;//性别信息
    private BaseDialog gradePopup;
    private List<String> photoOptions;//相册信息
    private SelectPopup photoSourcePopup;
    /**
     * Kept from binding so submit can fall back to its grade value.
     */
    private TechnicianInfoBean technicianInfo;//获取的技师信息
    private MultiChoicePopup serviceKindPopup;
    private ImagePresenter ossPathPresenter;
    /**
     * Holds the style photos as a flat JSON object. buildStyleListJson sets it from the bean, a
     * return from TechMienActivity replaces it, and the upload handler replaces it again with the
     * uploaded URLs just before submit.
     */
    private String styleJson;//技师形象照json串
    /**
     * Parsed form of styleJson. refreshPhotoUploadQueue reads its five slots to fill uploadQueue,
     * and it is handed to TechMienActivity as the current selection.
     */
    private TechStyleListBean techStyleList;
    private ImagePicker imagePicker;
    /**
     * Recreated in onOssPathLoaded from each fetched OSS path, so the head upload and the photo
     * uploads each use their own credentials and bucket.
     */
    private OssUploader ossUploader;
    private OssPathBean ossPath;
    /**
     * One file serves three roles: the camera's output target, the cache the cropped bitmap is
     * written to, and the file uploadHeadImage sends.
     */
    private File imageFile = null;
    /**
     * Remembered from openCamera because the capture result for request 1 is read from this URI,
     * not from the returned intent.
     */
    private Uri cameraImageUri;
    /**
     * Collects "key":"url", entries during the photo uploads. Save resets it to "{", and the
     * handler below closes it.
     */
    private StringBuilder styleJsonBuilder = new StringBuilder();
    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * activity, the main thread. That lets the dialog and form work below touch views.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1001 is posted by uploadNextWorkPhoto once every queue slot has been
            // handled. The loading dialog shown at save time is dismissed here.
            if (msg.what == 1001) {
                LoadingDialog.dismiss();
                styleJsonBuilder.append("}");
                String tempJson = styleJsonBuilder.toString().trim();
                // Every appended entry ends with a comma, so after "}" is added the second-to-last
                // character is checked. For example, {"frontView":"a",} has a comma there and
                // becomes {"frontView":"a"}. An empty {} has "{" there and is left unchanged.
                String substring = tempJson.substring(tempJson.length() - 2, (tempJson.length() - 1));

                if (",".equals(substring)) {
                    styleJsonBuilder.delete(tempJson.length() - 2, (tempJson.length() - 1));
                }
                styleJson = styleJsonBuilder.toString();
                submitTechnicianInfo();
            }
        }
    };
    /**
     * Starts as the bean's head image URL and is replaced only when the head upload succeeds, so a
     * failed upload submits the old address.
     */
    private String headerImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before bindTechnicianInfo writes into them.
        ViewUtils.inject(this);
        mTitleBar.setTitleText(getString(R.string.tech_edit_btn));
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.tech_mine_save);
        mLead.setVisibility(View.GONE);

        Map<String, Object> header = new HashMap<>();
        Map<String, String> body = new HashMap<>();

        presenter = new TechnicanInfoPresenter(context, this);

        // The launching intent must carry a TechnicianInfoBean under "tech_data"; without extras,
        // getExtras() returns null and this line throws.
        bindTechnicianInfo((TechnicianInfoBean) getIntent().getExtras().get("tech_data"));
        setListener();

        // Named after the logged-in user, so each account overwrites its own head file in the user
        // icon folder.
        imageFile = new File(StoragePaths.userIconDir, mSharedFileUtils.getLoginUserName() + ".jpg");

        // Used by setPorblem_popWindow when the camera permission is missing; its outcome arrives
        // in requestPermissionsSuccess or requestPermissionsFail.
        mPermissionHelper = new PermissionRequester(this, this);
        ossPathPresenter = new ImagePresenter(this);
        imagePicker = ImagePicker.getInstance();
        // Clears any picks left in the shared ImagePicker instance from an earlier screen.
        imagePicker.clearSelectedImages();
    }

    private void submitTechnicianInfo() {
        //修改信息--申请数据
        String email = emailInput.getText().toString().trim();
        // The form is read from the views at submit time, so values from pickers and popups count
        // only if they were written back into these views.
        String phone = contactInput.getText().toString().trim();
        String nickname = nicknameInput.getText().toString().trim();
        String autograph = autographInput.getText().toString().trim();
        String repairAge = repairAgeInput.getText().toString().trim();
        String specialtyStr = specialtyInput.getText().toString().trim();
        String sex = sexText.getText().toString().trim();
        String serviceArea = serviceAreaText.getText().toString().trim();
        // The area text is in the province,city,county form that the address picker writes. A
        // limit of -1 keeps empty trailing parts, so "P,C," still yields three elements for
        // strs[0..2].
        String[] strs = serviceArea.split(",", -1);
        String grade = gradeText.getText().toString().trim();
        String brand = brandText.getText().toString().trim();
        String maintenanceType = maintenanceText.getText().toString().trim();
        String age = ageText.getText().toString().trim();
        // Checks stop at the first failure and show its toast, in this order: nickname, sex, age,
        // phone, email presence and format, area, signature, grade, brand, maintenance type,
        // years, specialty.
        if (TextUtils.isEmpty(nickname)) {//昵称
            ToastUtil.showToastRes(getActivity(), R.string.tech_edit_nickname_hint);
            return;
        } else if (TextUtils.isEmpty(sex)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_sex_toast);
            return;
        } else if (TextUtils.isEmpty(age)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_edit_age_hint);
            return;
        }
        String tempAge;
        // birthDate is empty only when the bean's age was shorter than four characters and no date
        // was picked.
        if (birthDate.equals("")) {
            tempAge = initialAge;
        } else {
            tempAge = birthDate;
        }

        // The phone must be exactly 11 characters; only length is checked, not digits.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.showToastRes(getActivity(), R.string.toast_set_phoneele);
            return;

        } else if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastRes(getActivity(), R.string.toast_email_not_null);
            return;

        } else if (!PatternChecker.isEmail(email)) {
            ToastUtil.showToastRes(getActivity(), R.string.toast_email_format_not_match);
            return;

        } else if (TextUtils.isEmpty(serviceArea)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_area_toast);
            return;
        } else if (TextUtils.isEmpty(autograph)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_edit_autograph_hint);
            return;
        } else if (TextUtils.isEmpty(grade)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_grade_toast);
            return;
        } else if (TextUtils.isEmpty(brand)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_brand_toast);
            return;
        } else if (TextUtils.isEmpty(maintenanceType)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_server_kind_toast);
            return;
        } else if (TextUtils.isEmpty(repairAge)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_edit_repair_age_hint);
            return;
        } else if (TextUtils.isEmpty(specialtyStr)) {
            ToastUtil.showToastRes(getActivity(), R.string.tech_edit_specialy_hint);
            return;
        } else {
            // The server method name and the login guid travel in the same map as the form fields.
            Map<String, Object> body = new HashMap<>(1);
            body.put("method", "ims.bid.staff.manage.create.technician");//方法名
            body.put("guid", mSharedFileUtils.getGuid());//id
            body.put("headerImage", headerImageUrl);//技师头像
            // At this point styleJson holds the JSON built from the upload results, not the
            // earlier local selection.
            body.put("technicianStyle", styleJson);
            body.put("nickname", nickname);
            // Sex is sent as "1" when the text equals the boy string and "0" for any other text.
            body.put("sex", sex.equals(getResources().getString(R.string.tech_pop_boy)) ? "1" : "0");
            body.put("age", tempAge);//生日
            body.put("contact", phone);
            body.put("email", email);
            // Only names are sent; the three code fields are sent as empty strings.
            body.put("province", strs[0]);
            body.put("provinceCode", "");
            body.put("city", strs[1]);
            body.put("cityCode", "");
            body.put("region", strs[2]);
            body.put("regionCode", "");

            body.put("autograph", autograph);
            // The grade is sent as the index of the matching option, e.g. the third option sends
            // 2. If no option matches the text, no grade entry is put.
            if (gradeOptions != null) {
                for (int i = 0; i < gradeOptions.size(); i++) {
                    if (grade.equals(gradeOptions.get(i))) {
                        body.put("grade", i);
                    }
                }
            } else {
                body.put("grade", technicianInfo.getGrade());
            }
            body.put("brand", brand);
            body.put("maintenanceType", maintenanceType);
            body.put("repairAge", repairAge);
            body.put("specialty", specialtyStr);

            // The presenter's reply comes back through onSuccess(Object).
            presenter.updateTecherInfo(body);
        }
    }

    //技师信息
    private void bindTechnicianInfo(TechnicianInfoBean techBean) {
        // The inflated view is not filled with data; it only serves as a popup anchor.
        rootView = getLayoutInflater().inflate(getLayoutId(), null);

        // Any exception inside stops the remaining field binding and is only printed, so later
        // fields can stay blank.
        try {
            technicianInfo = techBean;
            birthDate = "";

            initialAge = "";
            String birthday = "";//通过技师接口返回到年月日转化为周岁
            //技师年月的判断
            if (techBean.getAge().length() >= 4) {
                // Only the first four characters are used as the year for the shown age. For
                // example, "1985-03-12" passes "1985" to CommonUtils.getAge.
                initialAge = techBean.getAge();
                birthDate = techBean.getAge();
                String chAgeStr = initialAge.substring(0, 4);
                birthday = CommonUtils.getAge(chAgeStr);
                Logger.logDebug(TAG, "==age=" + birthDate);
            }
            nicknameInput.setText(techBean.getNickname());//昵称
            sexText.setText(techBean.getSexString());//性别
            // The age line stays empty when no year could be taken from the bean.
            if (!birthday.equals("")) {
                ageText.setText(birthday + getString(R.string.tech_age_end));//年龄
            }
            contactInput.setText(techBean.getContact());//电话
            emailInput.setText(techBean.getEmail());//邮箱
            serviceAreaText.setText(techBean.getServiceArea());//服务区域
            autographInput.setText(techBean.getAutograph());//签名
            gradeText.setText(techBean.getGradeString());//技师级别
            brandText.setText(techBean.getBrand());//品牌
            maintenanceText.setText(techBean.getMaintenanceType());//维修类型
            repairAgeInput.setText(techBean.getRepairAge());//技师年限
            specialtyInput.setText(techBean.getSpecialty());//技术特长
            headerImageUrl = technicianInfo.getHeaderImage();
            // Glide loads the remote head image into the round view; the local imageFile is not
            // shown until a new crop arrives.
            Glide.with(this).load(headerImageUrl).into(headImage);
            technicianInfo.getProvince();
            technicianInfo.getCity();
            technicianInfo.getRegion();
            // Must run after technicianInfo is set, since it reads the style list from that field.
            buildStyleListJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the bean's style list into the same flat JSON layout TechMienActivity returns, then
     * parses it into techStyleList so the upload queue and the photo screen share one shape.
     */
    private void buildStyleListJson() {
        StringBuilder tempStr = new StringBuilder();
        // The shown count is the raw list size, while a count after returning from
        // TechMienActivity counts only non-empty slots.
        String photoCount = "" + technicianInfo.getStyleList().size();
        photoCountText.setText(String.format(context.getString(R.string.photo_mun), photoCount));
        tempStr.append("{");

        // Each helper picks one role from the list; a null result leaves that key out of the JSON.
        StyleListBean front = StyleListBean.getTechFront(technicianInfo.getStyleList());
        StyleListBean w1 = StyleListBean.getTechWork1(technicianInfo.getStyleList());
        StyleListBean w2 = StyleListBean.getTechWork2(technicianInfo.getStyleList());
        StyleListBean w3 = StyleListBean.getTechWork3(technicianInfo.getStyleList());
        StyleListBean w4 = StyleListBean.getTechWork4(technicianInfo.getStyleList());

        if (front != null) {
            String frontUrl = front.getStyleImage();
            tempStr.append("\"" + "frontView" + "\"");
            tempStr.append(":");
            tempStr.append("\"" + frontUrl + "\"");
            tempStr.append(",");
        }
        if (w1 != null) {
            String w1Url = w1.getStyleImage();
            tempStr.append("\"" + "workPhotoOne" + "\"");
            tempStr.append(":");
            tempStr.append("\"" + w1Url + "\"");
            tempStr.append(",");
        }
        if (w2 != null) {
            String w2Url = w2.getStyleImage();
            tempStr.append("\"" + "workPhotoTwo" + "\"");
            tempStr.append(":");
            tempStr.append("\"" + w2Url + "\"");
            tempStr.append(",");
        }
        if (w3 != null) {
            String w3Url = w3.getStyleImage();
            tempStr.append("\"" + "workPhotoThree" + "\"");
            tempStr.append(":");
            tempStr.append("\"" + w3Url + "\"");
            tempStr.append(",");
        }
        if (w4 != null) {
            String w4Url = w4.getStyleImage();
            tempStr.append("\"" + "workPhotoFour" + "\"");
            tempStr.append(":");
            tempStr.append("\"" + w4Url + "\"");
            tempStr.append(",");
        }
        tempStr.append("}");
        String tempJson = tempStr.toString().trim();
        // Same trailing-comma removal as in the upload handler. For example, {"frontView":"a",}
        // becomes {"frontView":"a"}, and {} stays as it is.
        String substring = tempJson.substring(tempJson.length() - 2, (tempJson.length() - 1));
        if (",".equals(substring)) {
            // 删除逗号
            tempStr.delete(tempJson.length() - 2, (tempJson.length() - 1));
        }
        styleJson = tempStr.toString();

        techStyleList = GsonUtils.fromJson(styleJson, TechStyleListBean.class);

    }


    private void setListener() {

        sexLayout.setOnClickListener(this);//性别
        ageLayout.setOnClickListener(this);//年龄
        areaLayout.setOnClickListener(this);//区域
        gradeLayout.setOnClickListener(this);//等级
        brandLayout.setOnClickListener(this);//品牌
        maintenanceLayout.setOnClickListener(this);//维修类型
        photoLayout.setOnClickListener(this);//形象照
        //利用安卓自带手机选择相册
        techLayout.setOnClickListener(this);
        // The title bar's right text is the save button; the left icon goes back.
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
                // Without the WifiNet check passing, save does nothing.
                if (!WifiNet()) {
                    return;
                }
                // The builder is reset here because each save rebuilds the photo JSON from
                // scratch.
                styleJsonBuilder.setLength(0);//清空字符
                styleJsonBuilder.append("{");
                // This flag routes the first OSS path and upload result to the head-image branch
                // of the callbacks.
                isSaving = true;
                LoadingDialog.showWithResId(context, R.string.str_update_img_tips, false, false, null);
                // Fetches upload credentials for the head key; the result arrives in
                // onOssPathLoaded.
                ossPathPresenter.getOssPath(AppConfig.grabApiUrl, AppConfig.grabHeadKey);
            }
        });
    }


    //弹出选项
    private SelectPopup optionPopup;
    /**
     * Writes the tapped option into the field. The list is rebuilt each time the popup opens, so
     * the position always matches sexOptions.
     */
    private AdapterView.OnItemClickListener sexItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
            sexText.setText(sexOptions.get(position));
            optionPopup.dismiss();
        }
    };
    /**
     * The grade text set here is what submit maps back to an index through gradeOptions.
     */
    private AdapterView.OnItemClickListener gradeItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
            gradeText.setText(gradeOptions.get(position));
            optionPopup.dismiss();
        }
    };

    //处理头像来源选择
    private void setPorblem_popWindow(int position) {
        // The choice is found by comparing the tapped text with the two option strings. The
        // gallery returns as request 0; the camera goes through the permission check first.
        if (photoOptions.get(position).equals(getString(R.string.tech_caram_item1))) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
        } else if (photoOptions.get(position).equals(getString(R.string.tech_caram_item2))) {
            if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                openCamera();
            } else {
                // On grant, requestPermissionsSuccess opens the camera.
                mPermissionHelper.requestPermissions();
            }
        }
        if (optionPopup != null) {
            optionPopup.dismiss();
        }
    }

    @Override
    public void onKeyValue(String k, String v) {
        maintenanceText.setText(k);
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code the permission helper uses for the single CAMERA permission below.
        return 10001;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA,};
    }//权限数组

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Getmessage(MessageEvent event) {

        // Brand and maintenance choices made in other screens arrive here on the main thread.
        switch (event.getEvent()) {
            case BRAND_KIND_CONFIRM: //品牌确认成功
                brandText.setText(event.getMessage());
                break;
            case SERVER_KIND_CONFIRM:
                // An empty service-kind message leaves the current maintenance text unchanged.
                if (event.getMessage().length() > 0) {
                    maintenanceText.setText(event.getMessage());//维修类型
                }
                break;
        }
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Returning null means no progress dialog is supplied through this interface; showLoading
        // and hideLoading handle it instead.
        return null;
    }


    //请求成功
    @Override
    public void onSuccess(Object resultstr) {
        // The result must be a JSON string; any other object fails the cast.
        BaseHttpRespond httpRespond = GsonUtils.fromJson((String) resultstr, BaseHttpRespond.class);
        // "10000" closes the screen with a slide-out animation, and "0002" sends the user to
        // login. Any other code goes to HttpRespondCode.
        if ((httpRespond.getResult()).equals("10000")) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if ((httpRespond.getResult()).equals("0002")) {
            startLoginActivity();
        } else {
            HttpRespondCode.handleRespond(context, httpRespond.getResult());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_tech;
    }

    public void onYearMonthDayPicker(View view) {
        DatePicker datePicker = new DatePicker(getActivity(), 0);
        // Selectable years are 1952 to 1999, which limits the age that can be picked.
        datePicker.setRange(1952, 1999);
        datePicker.setCancelTextColor(getResources().getColor(R.color.vehicle_list_color));
        datePicker.setSubmitTextColor(getResources().getColor(R.color.vehicle_list_color));
        datePicker.setTopLineColor(getResources().getColor(R.color.divider_line_color));
        datePicker.setTextColor(getResources().getColor(R.color.master_text_color));
        datePicker.setTextSize(getResources().getDimensionPixelSize(R.dimen.y13));
        datePicker.setLineColor(getResources().getColor(R.color.divider_line_color));
        datePicker.setCancelTextSize(getResources().getDimensionPixelSize(R.dimen.y28));
        datePicker.setSubmitTextSize(getResources().getDimensionPixelSize(R.dimen.y28));
        // birthDate is expected in yyyy-MM-dd form: characters 0-3, 5-6 and 8-9. For example,
        // "1985-03-12" preselects 1985, 3, 12.
        if (birthDate.length() >= 10) {
            String initYear = birthDate.substring(0, 4);
            String initmonth = birthDate.substring(5, 7);
            String initday = birthDate.substring(8, 10);
            datePicker.setSelectedItem(Integer.valueOf(initYear), Integer.valueOf(initmonth), Integer.valueOf(initday));
        }
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(final String year, String month, String day) {
                // Stored as year-month-day and sent as the age value on submit; the visible age is
                // computed from the year alone.
                birthDate = year + "-" + month + "-" + day;//拼接生日信息
                Logger.logDebug(TAG, "==age_yyyy=" + birthDate);
                ageText.setText(CommonUtils.getAge(year) + getString(R.string.tech_age_end));
            }
        });
        datePicker.show();
    }

    @Override
    public void onError(String code, int errmsg) {
    }

    //上传失败时仍沿用原有的图片地址
    @Override
    public void onError2(String code, String errmsg) {
        // For a failed photo, the value already in that slot is recorded in the JSON instead of a
        // new URL, and the chain moves on to the next slot.
        if (isUploadingPhotos == true) {
            appendPhotoJson(uploadIndex, uploadQueue.get(uploadIndex));
            uploadIndex++;
            uploadNextWorkPhoto();
        }
        // A failed head upload keeps headerImageUrl and still starts the photo uploads, so saving
        // continues.
        if (isSaving == true) {
            isSaving = false;
            refreshPhotoUploadQueue();
        }
    }

    @Override
    public void onSuccess(String url) {
        // This branch is checked before the isSaving branch. The head-upload success below sets
        // isUploadingPhotos, and that order keeps the head URL from also being recorded as a photo
        // in the same call.
        if (isUploadingPhotos == true) {
            appendPhotoJson(uploadIndex, url);
            uploadIndex++;
            uploadNextWorkPhoto();
        }
        // The head upload is finished; clearing isSaving here makes the next onOssPathLoaded take
        // the photo branch.
        if (isSaving == true) {
            headerImageUrl = url;
            isSaving = false;
            refreshPhotoUploadQueue();
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.showWithText(context, getString(R.string.str_alert_load_data), false, false, null);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    private void appendPhotoJson(int index, String videoUrl) {
        // Queue positions 0 to 4 map to frontView and workPhotoOne through workPhotoFour. An empty
        // URL adds nothing, so that key is absent from the JSON sent.
        switch (index) {
            case 0: //上传正面照
                if (!TextUtils.isEmpty(videoUrl)) {
                    styleJsonBuilder.append("\"" + "frontView" + "\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + videoUrl + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(videoUrl)) {
                    styleJsonBuilder.append("\"" + "workPhotoOne" + "\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + videoUrl + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(videoUrl)) {
                    styleJsonBuilder.append("\"" + "workPhotoTwo" + "\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + videoUrl + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(videoUrl)) {
                    styleJsonBuilder.append("\"" + "workPhotoThree" + "\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + videoUrl + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(videoUrl)) {
                    styleJsonBuilder.append("\"" + "workPhotoFour" + "\"");
                    styleJsonBuilder.append(":");
                    styleJsonBuilder.append("\"" + videoUrl + "\"");
                    styleJsonBuilder.append(",");
                }
                break;
        }
    }

    private void showAddressPicker() {
        try {
            AddressPicker picker;
            ArrayList<AddressPicker.Province> data = new ArrayList<>();
            // Reads area.txt from the app assets as a JSON array of provinces.
            String json = AssetTextReader.readAssetText(context, "area.txt");        //解析assets里面的地区json
            JSONArray array = new JSONArray(json);

            Gson gson = new Gson();
            // A province element that fails to parse is skipped without notice; a failure reading
            // or parsing the whole array shows the data-error toast.
            for (int i = 0; i < array.length(); i++) {
                try {
                    AddressPicker.Province item = gson.fromJson(array.getString(i), AddressPicker.Province.class);
                    data.add(item);
                } catch (Exception ex) {

                }
            }
            picker = new AddressPicker(getActivity(), data);
            picker.setCancelTextColor(getResources().getColor(R.color.vehicle_list_color));
            picker.setSubmitTextColor(getResources().getColor(R.color.vehicle_list_color));
            picker.setTopLineColor(getResources().getColor(R.color.divider_line_color));
            picker.setLineColor(getResources().getColor(R.color.divider_line_color));
            picker.setTextSize(getResources().getDimensionPixelSize(R.dimen.y13));
            picker.setTextColor(getResources().getColor(R.color.master_text_color));
            picker.setLineColor(getResources().getColor(R.color.divider_line_color));
            picker.setCancelTextSize(getResources().getDimensionPixelSize(R.dimen.y28));
            picker.setSubmitTextSize(getResources().getDimensionPixelSize(R.dimen.y28));
            picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(String province, String city, String county) {
                    StringBuilder areaBuilder = new StringBuilder();
                    // Null parts become empty strings, but both commas are always written, so
                    // submit's three-way split always finds province, city and region.
                    areaBuilder.append(province == null ? "" : province).append(",");
                    areaBuilder.append(city == null ? "" : city).append(",");
                    areaBuilder.append(county == null ? "" : county);
                    serviceAreaText.setText(areaBuilder);
                }
            });
            picker.show();
        } catch (Exception e) {
            ToastUtil.showToastText(getActivity(), getString(R.string.tech_edittech_dataerror));
        }
    }

    @Override
    public void onClick(View view) {
        // A click is handled only when ClickFilter.filterClick with 1000 returns 1.
        if (ClickFilter.filterClick(view, 1000) == 1) {
            switch (view.getId()) {
                case R.id.tech_linear_6://选择服务区域
                    showAddressPicker();
                    break;
                case R.id.tech_linear_2://选择性别
                    // The popup and its options are rebuilt on every open, and the current text is
                    // passed so it can be shown as selected.
                    optionPopup = new SelectPopup(context, sexItemListener);
                    sexOptions = new ArrayList<String>();
                    sexOptions.add(getResources().getString(R.string.tech_pop_boy));
                    sexOptions.add(getResources().getString(R.string.tech_pop_girl));
                    optionPopup.setData(sexOptions, sexText.getText().toString(), true);
                    optionPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.tech_linear_3://年龄
                    // rootView is passed through but not used by the date picker.
                    onYearMonthDayPicker(rootView);
                    break;
                case R.id.tech_linear_7://形象照
                    if (!WifiNet()) {
                        return;
                    }
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    // TechMienActivity gets the current slots and returns the edited set as
                    // request 1000, which is handled in onActivityResult.
                    bundle.putSerializable("styleList", techStyleList);
                    bundle.putString("form_type", TechMienActivity.editActivityName);//形象照说明
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, TechMienActivity.class, 1000);
                    break;
                case R.id.tech_linear_9://等级
                    optionPopup = new SelectPopup(context, gradeItemListener);
                    // Assigning gradeOptions here is also what switches submit to sending the
                    // chosen index.
                    gradeOptions = new ArrayList<String>();
                    gradeOptions.add(getResources().getString((R.string.tech_grade0)));
                    gradeOptions.add(getResources().getString(R.string.tech_grade1));
                    gradeOptions.add(getResources().getString(R.string.tech_grade2));
                    gradeOptions.add(getResources().getString(R.string.tech_grade3));
                    gradeOptions.add(getResources().getString(R.string.tech_grade4));
                    optionPopup.setData(gradeOptions, gradeText.getText().toString(), true);
                    optionPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.tech_linear_10://品牌
                    Intent intent = new Intent();
                    Bundle bun = new Bundle();
                    bun.putString("brand_flag", "tech");//标记
                    // The previous brand is passed to BrandKindActivity; the new one returns
                    // through Getmessage as BRAND_KIND_CONFIRM.
                    bun.putString("brand_data", brandText.getText().toString().trim());//以前的品牌信息
                    intent.putExtras(bun);
                    startActivity(intent, BrandKindActivity.class);
                    break;
                //服务类型
                case R.id.tech_linear_11:
                    // This activity is the popup's StringPairCallback, so the confirmed choice
                    // lands in onKeyValue.
                    serviceKindPopup = new MultiChoicePopup(context, "", this);
                    serviceKinds = new ArrayList();
                    serviceKinds.add(getString(R.string.tech_server_1));
                    serviceKinds.add(getString(R.string.tech_server_2));
                    serviceKinds.add(getString(R.string.tech_server_3));
                    serviceKinds.add(getString(R.string.tech_server_4));
                    serviceKinds.add(getString(R.string.tech_server_5));
                    // The current maintenance text is passed in as the starting selection.
                    serviceKindPopup.initData(serviceKinds, maintenanceText.getText().toString().trim());
                    serviceKindPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                //头像
                case R.id.layout_tech_layout:
                    // Gallery or camera; the tapped position is resolved by setPorblem_popWindow.
                    photoOptions = new ArrayList<String>();
                    photoOptions.add(getString(R.string.tech_caram_item1));
                    photoOptions.add(getString(R.string.tech_caram_item2));
                    photoSourcePopup = new SelectPopup(context, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            photoSourcePopup.dismiss();
                            setPorblem_popWindow(position);
                        }
                    });
                    // No preselected value is given for the photo-source options.
                    photoSourcePopup.setData(photoOptions, null, false);
                    photoSourcePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.radio_linear1://等级0
                    gradePopup.dismiss();
                    gradeText.setText(R.string.tech_grade0);
                    break;
                case R.id.radio_linear2://等级1
                    gradePopup.dismiss();
                    gradeText.setText(R.string.tech_grade1);
                    break;
                case R.id.radio_linear3://等级2
                    gradePopup.dismiss();
                    gradeText.setText(R.string.tech_grade2);
                    break;
                case R.id.radio_linear4://等级3
                    gradePopup.dismiss();
                    gradeText.setText(R.string.tech_grade3);
                    break;
                case R.id.radio_linear5://等级4
                    gradePopup.dismiss();
                    gradeText.setText(R.string.tech_grade4);
                    break;
            }
        }
    }

    //裁剪头像图片
    public void startImageClip(Uri uri) {
        // A null URI from the gallery or camera ends the flow without cropping.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipImageActivity.class);
        // The crop result returns as request code 2.
        intent.putExtra("type", 1);
        intent.setData(uri);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Requests 0 and 1 both lead to the crop screen, request 2 stores and shows the cropped
        // head, and request 1000 takes the style photo set from TechMienActivity.
        switch (requestCode) {
            case 0://相册选择
                // The gallery result is checked only for a non-null intent, not for RESULT_OK.
                if (result != null) {
                    try {
                        Uri originalUri = result.getData(); // 获得图片的uri
                        startImageClip(originalUri); // 裁剪头像图片
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1: //拍照
                // The camera writes to cameraImageUri, so that URI is cropped rather than result
                // data.
                if (resultCode == RESULT_OK) {
                    try {
                        if (cameraImageUri != null) {
                            startImageClip(cameraImageUri);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 2://裁剪相片
                if (resultCode == RESULT_OK) {
                    // The crop screen returns the cropped image's URI, which is resolved to a file
                    // path for decoding.
                    Uri uri = result.getData();
                    if (uri == null) {
                        return;
                    }
                    String picturePath = FileUtils2.getPathFromUri(context, uri);
                    // If the file cannot be decoded, nothing is shown or cached.
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    if (bitmap == null) {
                        break;
                    }
                    // Applies the EXIF rotation so the preview and the cached file are upright.
                    int degree = CommonUtils.getExifRotation(picturePath);  //Rotate image.
                    if (degree != 0) {
                        bitmap = CommonUtils.rotateBitmap(bitmap, degree);
                    }
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
                        Glide.with(this).load(drawable).into(headImage);
                    }
                    FileOutputStream out = null;
                    try {
                        // Rewrites imageFile as a JPEG at quality 100; this is the file
                        // uploadHeadImage sends on save.
                        out = new FileOutputStream(imageFile); // Cache file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                break;
            case 1000:   //形象照选择后跳转回此界面。
                // Only a non-null result updates the style data; a cancelled screen keeps the
                // previous selection.
                if (result != null) {
                    Bundle extra = result.getExtras();
                    String json = extra.getString("picInfoList");//json串
                    styleJson = json;
                    int count = 0;
                    // The count shown is the number of non-empty slots among the five. For
                    // example, a front view plus two work photos shows 3.
                    techStyleList = GsonUtils.fromJson(styleJson, TechStyleListBean.class);
                    if (!TextUtils.isEmpty(techStyleList.getFrontView())) {
                        ++count;
                    }
                    if (!TextUtils.isEmpty(techStyleList.getWorkPhotoOne())) {
                        ++count;
                    }
                    if (!TextUtils.isEmpty(techStyleList.getWorkPhotoTwo())) {
                        ++count;
                    }
                    if (!TextUtils.isEmpty(techStyleList.getWorkPhotoThree())) {
                        ++count;
                    }
                    if (!TextUtils.isEmpty(techStyleList.getWorkPhotoFour())) {
                        ++count;
                    }
                    String photoCount = "" + count;
                    photoCountText.setText(String.format(context.getString(R.string.photo_mun), photoCount));
                }

                break;
        }

    }

    private void openCamera() { //程序中启动相机的方法
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定摄像机拍摄照片保存地址
        cameraImageUri = FileUriUtils.getUriForFile(context, imageFile);
        // The camera app writes straight into imageFile through this content URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every activity that can handle the capture intent gets read and write access to the URI,
        // since the app that will run is not known in advance.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, cameraImageUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The result returns as request code 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public void requestPermissionsFail() {
        // Shown when the camera permission is refused; the gallery path does not need it.
        questionDlg(context.getString(R.string.permission_msg_tip_camera),
                context.getString(R.string.permission_msg_get),
                context.getString(R.string.permission_msg_cancel), "left");
    }

    @Override
    public void requestPermissionsSuccess() {
        openCamera();
    }

    /**
     * True while the five style slots are being uploaded; uploadNextWorkPhoto clears it after the
     * last slot.
     */
    private boolean isUploadingPhotos = false;

    /**
     * Called once per save, after the head upload ends either way. It refills the queue with the
     * five slots of techStyleList in the fixed order that appendPhotoJson expects, including empty
     * ones.
     */
    private void refreshPhotoUploadQueue() {
        uploadQueue.clear();
        uploadQueue.add(techStyleList.getFrontView());
        uploadQueue.add(techStyleList.getWorkPhotoOne());
        uploadQueue.add(techStyleList.getWorkPhotoTwo());
        uploadQueue.add(techStyleList.getWorkPhotoThree());
        uploadQueue.add(techStyleList.getWorkPhotoFour());
        uploadIndex = 0;
        isUploadingPhotos = true;
        // Fetches credentials for the style key; onOssPathLoaded then starts slot 0 because
        // isSaving is already false.
        ossPathPresenter.getOssPath(AppConfig.grabApiUrl, AppConfig.grabStyleKey);
    }

    /**
     * Always holds exactly five entries after refreshPhotoUploadQueue, and the index of each entry
     * selects its JSON key.
     */
    private List<String> uploadQueue = new ArrayList<String>();

    private void uploadNextWorkPhoto() {
        // Finishes when uploadIndex has passed the last slot. For example, after slots 0 to 4 are
        // handled, uploadIndex is 5 and 5 >= 5 posts message 1001.
        if (ossUploader != null && uploadQueue.size() > 0 && uploadIndex >= uploadQueue.size()) {
            uploadHandler.sendEmptyMessage(1001);
            isUploadingPhotos = false;
            return; // done
        }
        // Uploads the value in the current slot; its result re-enters onSuccess(String) or
        // onError2, which advance uploadIndex and call this method again.
        ossUploader.uploadFile(ossPath.getPath(), uploadQueue.get(uploadIndex), ossPath.getDownloadUrl());
    }

    private void uploadHeadImage() {
        // Sends the cached crop file; if no crop was made in this session, it sends whatever file
        // already exists at that path.
        ossUploader.uploadFile(ossPath.getPath(), imageFile.getPath(), ossPath.getDownloadUrl());
    }

    /**
     * True from the save tap until the head upload reports back.
     */
    private boolean isSaving = false;
    /**
     * Position in uploadQueue of the slot currently being uploaded.
     */
    private int uploadIndex = 0;

    @Override
    public void onOssPathLoaded(OssPathBean ossPathBean) {
        // A null path bean stops the chain here, with no upload and no submit.
        if (ossPathBean != null) {
            ossPath = ossPathBean;
            // The method references pick onSuccess(String) and onError2 as the listeners, so both
            // upload kinds report to the same two methods.
            ossUploader = new OssUploader(context, ossPath.getKeyId(), ossPath.getKeySecret(), ossPath.getUploadUrl(), ossPath.getBucket(), this::onSuccess, this::onError2);
            // isSaving is checked first, so the first path after a save goes to the head image and
            // the second goes to the photo queue.
            if (isSaving) {
                uploadHeadImage();
            } else if (isUploadingPhotos == true) {
                uploadNextWorkPhoto();
            }
        }
    }
}
