/*
 * Shows the signed-in technician's profile and lets the user replace the avatar. On open, the
 * screen fills its views from profile JSON cached in shared storage, then starts a refresh that
 * asks the presenter for fresh data. The answer arrives in onResult, which caches it, fills the
 * views, loads the avatar with Glide and builds the style-photo bean. To change the avatar, the
 * user picks from the gallery or the camera, and the camera needs permission first. The chosen
 * image goes through ClipImageActivity, and the cropped result is rotated upright, saved to
 * photoFile and uploaded after a short delay. Leaving for the edit or style screens sets a flag
 * that makes onResume refresh again.
 */
package com.jallalor.mds.technicianInfo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.activity.personal.ClipImageActivity;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.file.presenter.BusinessInfoContract;
import com.jallalor.mds.sdk.file.presenter.BusinessInfoPresenter;
import com.jallalor.mds.sdk.certification.BaseCallback2;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.technicianinformation.bean.GetTechnicianInfoBean;
import com.jallalor.mds.sdk.technicianinformation.bean.StyleListBean;
import com.jallalor.mds.sdk.technicianinformation.bean.TechStyleListBean;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianInfoBean;
import com.jallalor.mds.sdk.util.FileUriUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.Star;
import com.jallalor.mds.view.TitleBar;
import com.jallalor.pullrefreshandload.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's callback through BaseCallback2, as the click handler for the avatar and
 * profile rows, and as the callback for the camera permission request.
 */
public class TechnicianInfoActivity extends AnalyseActivity implements BaseCallback2, View.OnClickListener, PermissionCallback {
    /**
     * ViewUtils.inject in onCreate binds every annotated view below, so these fields are null
     * before that call.
     */
    @ViewInject(R.id.tech_text1)
    private TextView userNameText;
    @ViewInject(R.id.tech_text1_1)
    private TextView fansAgeText;
    @ViewInject(R.id.tech_text2)
    private TextView evaluateLevelText;
    @ViewInject(R.id.tech_text3)
    private TextView fractionText;
    @ViewInject(R.id.tech_diagcount)
    private TextView diagnosisCountText;
    @ViewInject(R.id.tech_server)
    private TextView serverCountText;
    @ViewInject(R.id.tech_total)
    private TextView integralText;
    @ViewInject(R.id.tech_item_1)
    private TextView nicknameText;
    @ViewInject(R.id.tech_item_2)
    private TextView sexText;
    @ViewInject(R.id.tech_item_3)
    private TextView ageText;
    @ViewInject(R.id.tech_item_4)
    private TextView contactText;
    @ViewInject(R.id.tech_item_5)
    private TextView emailText;
    @ViewInject(R.id.tech_item_6)
    private TextView serviceAreaText;
    @ViewInject(R.id.tech_linear_7)
    private LinearLayout styleLayout;
    @ViewInject(R.id.tech_item_8)
    private TextView autographText;
    @ViewInject(R.id.tech_item_9)
    private TextView gradeText;
    @ViewInject(R.id.tech_item_10)
    private TextView brandText;
    @ViewInject(R.id.tech_item_11)
    private TextView maintenanceTypeText;
    @ViewInject(R.id.tech_item_12)
    private TextView repairAgeText;
    @ViewInject(R.id.tech_item_13)
    private TextView specialtyText;
    @ViewInject(R.id.tech_item_15)
    private TextView certifiedStateText;
    @ViewInject(R.id.tech_linear_14)
    private LinearLayout infoLayout;
    @ViewInject(R.id.tech_linear_15)
    private LinearLayout authLayout;

    @ViewInject(R.id.tech_room)
    private Star ratingStar;
    @ViewInject(R.id.tech_imageButton)
    private CircleImageView avatarImage;

    @ViewInject(R.id.prl)
    private PullToRefreshLayout refreshLayout;


    //popup
    private List<String> popupItems;
    /**
     * Chooser with two entries, gallery and camera, built in initPopWindow and shown when the
     * avatar is tapped.
     */
    private SelectPopup popupWindow;

    /**
     * Sends the profile and avatar-upload requests; this activity receives the answers through
     * onResult, onRequestFail and loginAgain.
     */
    private BusinessInfoContract presenter;

    /**
     * Serves as the camera's output file and also as the file the cropped avatar is written to
     * before upload.
     */
    private File photoFile = null;//头像文件
    /**
     * Set in openCamera and read again when the camera result (request code 1) arrives, so the
     * same image can be sent to cropping.
     */
    private Uri cameraUri;

    /**
     * The last profile received from the server; it stays null until the first onResult, and the
     * edit screen receives it as it is.
     */
    private TechnicianInfoBean technicianInfo;
    /**
     * Parsed from styleListJson in buildStyleListJson and handed to TechMienActivity; it is null
     * until a server response has been processed.
     */
    private TechStyleListBean styleListBean;
    private String styleListJson;
    /**
     * Set when the user leaves for the edit or style screens; this class never resets it, so after
     * the first such trip every onResume refreshes.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any view access, including loadAvatar and the title bar setup
        // below.
        ViewUtils.inject(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.jbt_color));
        mTitleBar.setBackground(getResources().getDrawable(R.drawable.title_bg));
        mTitleBar.setTitleText(getString(R.string.title_techer));
        mTitleBar.setLeftIcon(R.drawable.back_tech);
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.button_login_color));
        mTitleBar.setRightText(R.string.tech_edit_btn);
        mTitleBar.setRightTextColor(getResources().getColor(R.color.button_login_color));//设置右边文字颜色

        mLead.setVisibility(View.GONE);
        // The avatar is stored per user as "<userName>.jpg" in the user icon directory.
        photoFile = new File(StoragePaths.userIconDir, mSharedFileUtils.getUserName() + ".jpg");



        // Runs before initData, which empties the icon directory, so the avatar saved on a
        // previous visit is displayed before its file is deleted.
        loadAvatar();
        presenter = new BusinessInfoPresenter(this);

        mPermissionHelper = new PermissionRequester(this, this);

        initPopWindow();

        // A failure in initData is only printed, so setListener still runs and the screen stays
        // usable.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setListener();

    }

    private void initData() {
        // In simulated mode, the directory clearing, the cached display and the network refresh
        // are all skipped.
        if (AppConfig.isSimulated) return;

        // The icon and image directories are emptied on each open and recreated if clearing
        // removed them, so later writes to photoFile have a parent directory.
        File fUserIcon = new File(StoragePaths.userIconDir);
        if (fUserIcon.exists()) {
            FileUtils2.clearDirectory(fUserIcon);
        }
        if (!fUserIcon.exists()) {
            fUserIcon.mkdirs();

        }

        fUserIcon = new File(StoragePaths.userImageDir);
        if (fUserIcon.exists()) {
            FileUtils2.clearDirectory(fUserIcon);
        }
        if (!fUserIcon.exists()) {
            fUserIcon.mkdirs();
        }


        List<Bitmap> lstBitmap = new ArrayList<>();
        List<TechStyleListBean> lstStyleListBean = new ArrayList<>();

        // The cached profile is shown only when its user name matches the signed-in user, so
        // another account's cached data is never displayed.
        String techInfoStr = mSharedFileUtils.getTechInfo();
        if (!TextUtils.isEmpty(techInfoStr)) {
            TechnicianInfoBean entity = GsonUtils.fromJson(techInfoStr, new TypeToken<TechnicianInfoBean>() {
            }.getType());
            if (entity != null && entity.getUserName() != null && entity.getUserName().equals(mSharedFileUtils.getUserName()))
                showTechnicianInfo(entity);
        }

        // If WifiNet() returns false, the screen keeps the cached values and no server request is
        // started.
        if (!WifiNet()) {
            return;
        }


        // Starts the refresh programmatically; the request ends in onResult, onRequestFail or
        // loginAgain, and each of them calls refreshFinish.
        refreshLayout.autoRefresh();
    }

    /**
     * The first entry (tech_caram_item1) opens the gallery and the second (tech_caram_item2) opens
     * the camera; setPorblem_popWindow matches entries by their text.
     */
    private void initPopWindow() {
        //popupwindow
        popupItems = new ArrayList<>();
        popupItems.add(getString(R.string.tech_caram_item1));
        popupItems.add(getString(R.string.tech_caram_item2));
        popupWindow = new SelectPopup(context, itemClickListener);
        popupWindow.setData(popupItems, null, false);

    }

    /**
     * Fills the views from the cached profile; onResult repeats the same mapping for server data.
     */
    private void showTechnicianInfo(TechnicianInfoBean entity) {

        if (entity != null) {
            String ageString = "";
            // Only the first four characters of the age field are passed to CommonUtils.getAge;
            // for "1990-05-01" that is "1990".
            if(entity.getAge().length() >= 4) {
                ageString = entity.getAge().substring(0, 4);
                ageString =  CommonUtils.getAge(ageString);
            }

            userNameText.setText(entity.getUserName());
            fansAgeText.setText(entity.getFansAge() + getString(R.string.tech_age_end));
            // The age row keeps its previous text when the age could not be derived.
            if (!ageString.equals(""))
                ageText.setText(ageString + getString(R.string.tech_age_end));
            evaluateLevelText.setText("(" + entity.getEvaluateLevel() + ")");//分数
            fractionText.setText(entity.getFraction());
            diagnosisCountText.setText(entity.getDiagnosisCount());
            serverCountText.setText(entity.getCount());
            integralText.setText(entity.getIntegral());
            ratingStar.setMark(Float.valueOf(entity.getEvaluateLevel()));
            nicknameText.setText(entity.getNickname());
            sexText.setText(entity.getSexString());

            contactText.setText(entity.getContact());
            emailText.setText(entity.getEmail());
            serviceAreaText.setText(entity.getServiceArea());
            autographText.setText(entity.getAutograph());
            gradeText.setText(entity.getGradeString());
            brandText.setText(entity.getBrand());
            maintenanceTypeText.setText(entity.getMaintenanceType());
            repairAgeText.setText(entity.getRepairAge());
            specialtyText.setText(entity.getSpecialty());
            certifiedStateText.setText(entity.getCertifiedStateString());

        }

    }

    @Override
    public void onResult(Object result) {
        // Late answers are dropped once the activity is finishing or destroyed, and any result
        // that is not a GetTechnicianInfoBean is ignored.
        if (isFinishing() || isDestroyed() || !(result instanceof GetTechnicianInfoBean)) return;
        technicianInfo = ((GetTechnicianInfoBean) result).getTechnicianInfo();
        String json = GsonUtils.toJsonStr(technicianInfo);
        // Caching the response here is what lets initData show it immediately on the next open.
        mSharedFileUtils.setTechInfo(json);

        String headImgUrl = technicianInfo.getHeaderImage();
        if (headImgUrl != null) {
            // If loading fails, user_icon is shown instead; the loaded drawable replaces whatever
            // loadAvatar or the crop step put in the avatar view.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(headImgUrl);
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().
                    error(R.drawable.user_icon));
            requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    avatarImage.setImageDrawable(resource);
                }
            });
        }

        String ageString = "";
        // Unlike the cached path, a null age is checked here; a value shorter than four characters
        // leaves the age row unchanged.
        if(technicianInfo.getAge() != null && technicianInfo.getAge().length() >= 4) {
            ageString = technicianInfo.getAge().substring(0, 4);
            ageString =  CommonUtils.getAge(ageString);
        }

        userNameText.setText(technicianInfo.getUserName());
        fansAgeText.setText(technicianInfo.getFansAge() + getString(R.string.tech_age_end));
        if (!ageString.equals(""))
            ageText.setText(ageString + getString(R.string.tech_age_end));
        evaluateLevelText.setText("(" + technicianInfo.getEvaluateLevel() + ")");//分数
        fractionText.setText(technicianInfo.getFraction());
        diagnosisCountText.setText(technicianInfo.getDiagnosisCount());
        serverCountText.setText(technicianInfo.getCount());
        integralText.setText(technicianInfo.getIntegral());
        ratingStar.setMark(Float.valueOf(technicianInfo.getEvaluateLevel()));
        nicknameText.setText(technicianInfo.getNickname());
        sexText.setText(technicianInfo.getSexString());
        contactText.setText(technicianInfo.getContact());
        emailText.setText(technicianInfo.getEmail());
        serviceAreaText.setText(technicianInfo.getServiceArea());
        autographText.setText(technicianInfo.getAutograph());
        gradeText.setText(technicianInfo.getGradeString());
        brandText.setText(technicianInfo.getBrand());
        maintenanceTypeText.setText(technicianInfo.getMaintenanceType());
        repairAgeText.setText(technicianInfo.getRepairAge());
        specialtyText.setText(technicianInfo.getSpecialty());
        certifiedStateText.setText(technicianInfo.getCertifiedStateString());

        // This must run after technicianInfo is assigned, because it reads that object's style
        // list.
        buildStyleListJson();

        // This call passes 0, while the failure callbacks pass 1.
        refreshLayout.refreshFinish(0);

    }

    /**
     * Builds a JSON object holding only the style photos that are present, then parses it into
     * TechStyleListBean. For example, with just the front view and second work photo it builds
     * {"frontView":"a","workPhotoTwo":"b",}, and the trailing comma is removed before parsing.
     */
    private void buildStyleListJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        StyleListBean frontBean = StyleListBean.getTechFront(technicianInfo.getStyleList());
        StyleListBean work1Bean = StyleListBean.getTechWork1(technicianInfo.getStyleList());
        StyleListBean work2Bean = StyleListBean.getTechWork2(technicianInfo.getStyleList());
        StyleListBean work3Bean = StyleListBean.getTechWork3(technicianInfo.getStyleList());
        StyleListBean work4Bean = StyleListBean.getTechWork4(technicianInfo.getStyleList());

        if (frontBean != null) {
            final String styleImage = frontBean.getStyleImage();
            sb.append("\"frontView\"");
            sb.append(":");
            // Each image value is placed between quotes without escaping; a null image therefore
            // becomes the text "null".
            sb.append("\"" + styleImage + "\"");
            sb.append(",");

        }
        if (work1Bean != null) {
            final String styleImage = work1Bean.getStyleImage();
            sb.append("\"workPhotoOne\"");
            sb.append(":");
            sb.append("\"" + styleImage + "\"");
            sb.append(",");
        }
        if (work2Bean != null) {
            final String styleImage = work2Bean.getStyleImage();
            sb.append("\"workPhotoTwo\"");
            sb.append(":");
            sb.append("\"" + styleImage + "\"");
            sb.append(",");
        }
        if (work3Bean != null) {
            final String styleImage = work3Bean.getStyleImage();
            sb.append("\"workPhotoThree\"");
            sb.append(":");
            sb.append("\"" + styleImage + "\"");
            sb.append(",");
        }
        if (work4Bean != null) {
            final String styleImage = work4Bean.getStyleImage();
            sb.append("\"workPhotoFour\"");
            sb.append(":");
            sb.append("\"" + styleImage + "\"");
            sb.append(",");
        }
        sb.append("}");

        // drop the trailing comma before the closing brace
        String json = sb.toString().trim();
        // The builder always ends with "}", so the second-to-last character is the last appended
        // comma whenever at least one entry was added. With no entries the text is "{}", that
        // character is "{", and nothing is deleted. The builder contains no surrounding
        // whitespace, so the trimmed length equals the builder length and the delete indices are
        // valid for the builder.
        String subChar = json.substring(json.length() - 2, json.length() - 1);
        if (",".equals(subChar)) {
            sb.delete(json.length() - 2, json.length() - 1);
        }

        //构建对象数据
        styleListJson = sb.toString();
        styleListBean = GsonUtils.fromJson(styleListJson, TechStyleListBean.class);

    }

    /**
     * The refresh is stopped before the activity finishes, and then the login screen is opened.
     */
    @Override
    public void loginAgain() {
        refreshLayout.refreshFinish(1);
        finish();
        toLoginActivity();
    }

    @Override
    public void onRequestFail() {
        refreshLayout.refreshFinish(1);
    }

    /**
     * Reads the avatar saved by an earlier crop; decodeFile returns null for a missing or
     * unreadable file, and in that case the view keeps its default image.
     */
    private void loadAvatar() {
        //头像
        File f = new File(StoragePaths.userIconDir + mSharedFileUtils.getUserName() + ".jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        if (bitmap != null) {

            Drawable drawable = new BitmapDrawable(null, bitmap);
            avatarImage.setImageDrawable(drawable);
        }
    }

    /**
     * The position indexes into popupItems.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            setPorblem_popWindow(position);
            popupWindow.dismiss();
        }
    };

    /**
     * Pull-to-refresh, title-bar and row clicks are wired here; onClick handles the avatar, style
     * and auth rows.
     */
    private void setListener() {
        avatarImage.setOnClickListener(this);
        styleLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        authLayout.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Every pull re-requests the whole profile; the answer arrives in onResult.
                presenter.getTechnicianInfo(AppConfig.apiBaseUrl);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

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
                // Flags a refresh for onResume, so edits made on the next screen show up on
                // return.
                needRefresh = true;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The edit screen receives the profile under "tech_data"; this is null if no
                // server response has arrived yet.
                bundle.putSerializable("tech_data",technicianInfo);
                intent.putExtras(bundle);
                startActivity(intent, EditTechActivity.class);
            }
        });
    }

    /**
     * Sends the image to ClipImageActivity with crop type 1; its result returns under request code
     * 2. A null Uri does nothing.
     */
    public void cropImage(Uri imgUri) {
        if (imgUri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipImageActivity.class);
        intent.putExtra("type", 1); //切图的类型
        intent.setData(imgUri);
        startActivityForResult(intent, 2);
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.create(context, getString(R.string.str_alert_load_data), false, false, null);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.CAMERA
        };
    }

    @Override
    public void requestPermissionsFail() {
        questionDlg(context.getString(R.string.permission_msg_tip_camera), context.getString(R.string.permission_msg_get), context.getString(R.string.permission_msg_cancel), "left");
    }

    @Override
    public void requestPermissionsSuccess() {
        openCamera();
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10002;
    }

    /**
     * The camera writes its full-size image to photoFile through a content Uri; cameraUri is kept
     * so the capture result can be cropped.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = FileUriUtils.getUriForFile(this, photoFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);//传递路径
        startActivityForResult(intent, 1);// 开启一个带有返回值的Activity

    }

    /**
     * Picks the action by the selected entry's text; the gallery pick returns under request code
     * 0, and the camera returns under 1 either directly or after the permission is granted.
     */
    private void setPorblem_popWindow(int position) {
        final String title = popupItems.get(position);

        if (title.equals(getString(R.string.tech_caram_item1))) {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 0);
        } else if (title.equals(getString(R.string.tech_caram_item2))) {
            // Without permission, the request is started here and requestPermissionsSuccess opens
            // the camera later.
            if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                mPermissionHelper.requestPermissions();
            } else {
                openCamera();
            }
        }

        if (null != popupWindow)
            popupWindow.dismiss();
    }

    /**
     * Request codes: 0 is a gallery pick, 1 is a camera capture and 2 is a crop result; the first
     * two both feed into cropImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (null != data) {
                    try {
                        cropImage(data.getData());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:

                // 加载照片
                Glide.with(this).load(photoFile).into(avatarImage);

                if (resultCode == RESULT_OK) {
                    try {
                        if (null != cameraUri) {
                            cropImage(cameraUri);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Only a successful crop changes the avatar; a missing Uri or an undecodable file ends
            // processing with nothing saved or uploaded.
            case 2:
                String filename = "";

                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }

                    filename = FileUtils2.getPathFromUri(context, uri);

                    Bitmap bitmap = BitmapFactory.decodeFile(filename);
                    if (bitmap == null) {
                        return;
                    }
                    // The EXIF angle is applied so the image appears upright; for example, an
                    // angle of 90 rotates the bitmap 90 degrees before it is shown and saved.
                    int currentAngle = CommonUtils.getExifRotation(filename);
                    if (currentAngle != 0) {
                        bitmap = CommonUtils.rotateBitmap(bitmap, currentAngle);
                    }
                    if (bitmap != null) {
                        Drawable drawable = new BitmapDrawable(null, bitmap);
                        avatarImage.setImageDrawable(drawable);
                    }

                    // 保存图片
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(photoFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The upload reads photoFile from disk half a second later on the thread that
                    // created the Handler, after the write above has completed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.uploadImg_presenter(mSharedFileUtils.getUserId(), photoFile.getPath(), mSharedFileUtils.getUserName(), AppConfig.uploadAvatarServiceNo);
                        }
                    }, 500);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // ignore repeated clicks within one second
        if (ClickFilter.checkClick(v, 1000L) != 1) {
            return;
        }
        // Reached only when ClickFilter returns 1 for this view.
        switch (v.getId()) {
            case R.id.tech_imageButton:
                // The chooser opens centred at the bottom of the screen.
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tech_linear_7: {
                // The flag is set even when WifiNet() is false and no screen opens.
                needRefresh = true;
                if (WifiNet()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The style screen receives the bean built in buildStyleListJson, which is
                    // null before the first server response.
                    bundle.putSerializable("styleList", styleListBean);
                    bundle.putString("form_type", TechMienActivity.infoActivityName);
                    intent.putExtras(bundle);
                    startActivity(intent, TechMienActivity.class);
                }
            }

                break;

            // The auth screen opens without extras and does not set needRefresh.
            case R.id.tech_linear_15: {

                Intent intent = new Intent();
                startActivity(intent, TechAuthActivity.class);
            }

            break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_technician_info;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // needRefresh starts as false, so the first resume does not refresh; the only refresh
        // after creation is the one started by initData.
        if (needRefresh) {
            refreshLayout.autoRefresh();
        }
    }

}
