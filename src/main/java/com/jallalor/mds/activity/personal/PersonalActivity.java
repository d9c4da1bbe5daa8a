/*
 * Shows the logged-in user's profile and lets them replace their avatar image. Profile fields come
 * from the login JSON kept in shared storage, and refreshUserInfo reloads them in onCreate and
 * again in every onResume, so edits made on the address, company and email screens show up on
 * return. A tap on the avatar offers the gallery (request 2) or the camera (request 1); the camera
 * first goes through the CAMERA permission flow driven by PermissionRequester and the
 * PermissionCallback methods here. Every chosen picture ends in cropImage, which scales it, turns
 * it upright, shows it and writes it as a JPEG to avatarFile, the file that refreshUserInfo later
 * reads back.
 */
package com.jallalor.mds.activity.personal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.util.FileUriUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalActivity extends ActivityBase
		implements View.OnClickListener, PermissionCallback {

    private CircleImageView avatarView;
    private TextView   loginStatusText;
    private TextView  callText;
    private TextView  emailText;
    private TextView  companyText;
    private TextView  addressText;
    private LinearLayout emailLayout;
    private LinearLayout companyLayout;
    private LinearLayout telLayout;
    private LinearLayout addressLayout;
    private LinearLayout callLayout;

    /**
     * Dialog labels whose positions must match the "which" cases in the avatar dialog: index 0
     * opens the gallery, index 1 opens the camera.
     */
    private String[] itemNames;
    /**
     * Avatar location inside StoragePaths.userIconDir, named after the username; it is set in
     * onCreate before the first refreshUserInfo, which reads it, and the camera and crop steps
     * write to it.
     */
    private File avatarFile;
    /**
     * Latest parsed copy of the stored login JSON; getAvatarFileName needs the username from it
     * and refreshUserInfo reassigns it on each refresh.
     */
    private LoginUser loginUser;

    private void initView() {
        itemNames = new String[]{getString(R.string.str_personal_choose_local_image), getString(R.string.str_personal_photo)};
        avatarView = (CircleImageView) findViewById(R.id.ivPhoto);
        loginStatusText = (TextView) findViewById(R.id.tv_islogin);
        TextView companyName = (TextView) findViewById(R.id.tvCBName);
        callText = (TextView) findViewById(R.id.tvCBCall);
        callLayout = (LinearLayout) findViewById(R.id.ll_call);
        emailText = (TextView) findViewById(R.id.tvCBEmail);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        companyText = (TextView) findViewById(R.id.tv_companyName);
        companyLayout = (LinearLayout) findViewById(R.id.ll_companyName);
        TextView tvCBtelphone = (TextView) findViewById(R.id.tvCBtelphone);
        telLayout = (LinearLayout) findViewById(R.id.ll_telphone);
        addressText = (TextView) findViewById(R.id.tvCBAddress);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        // The avatar and the address, company and email rows have matching cases in onClick; taps
        // on the other rows fall to its default case.
        avatarView.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }
    /**
     * Called after the camera permission is refused; it shows a question dialog built from the
     * camera permission tip and the get/cancel labels.
     */
    @Override
    public void requestPermissionsFail() {
        questionDlg(context.getString(R.string.permission_msg_tip_camera),
                context.getString(R.string.permission_msg_get),
                context.getString(R.string.permission_msg_cancel),
                "left");
    }

    @Override
    public void requestPermissionsSuccess() {
        openCamera();
    }

    /**
     * The single permission that the PermissionRequester asks for when the camera menu item is
     * chosen without CAMERA granted.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * The camera app writes the full-size photo straight to avatarFile through a content Uri from
     * FileUriUtils, so onActivityResult can read it from that file afterwards.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
    //  set up photo storage path   
        Uri imageUri = FileUriUtils.getUriForFile(this, avatarFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1);  
    }    
    /**
     * Request codes: 1 comes back from the camera, 2 from the gallery picker, 3 from
     * saveCapturedImage's path; any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        switch (requestCode) {
            // The camera returns no data Intent content here, so the photo is read back from
            // avatarFile; a cancelled capture (not RESULT_OK) leaves everything unchanged.
            case 1:    
                //判断是否有内容返回
                if (resultCode == Activity.RESULT_OK) {  
                    //调用切图方法
                     cropImage(Uri.fromFile(avatarFile));
                }
                break;
            // A gallery pick is handled only when a data Intent comes back; its content Uri goes
            // to cropImage, which resolves it to a file path.
            case 2:
                if (data != null) {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case 3:
                if (data != null) {
                    saveCapturedImage(data);
                }
                break;
            default:
                break;
        }
    }
  //将剪裁后的图片存入sd卡
    private void saveCapturedImage(Intent data) {
        // Without extras nothing happens; otherwise the image behind the returned Uri is loaded,
        // written to avatarFile at JPEG quality 100, and then shown.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(avatarFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * Starts with an empty LoginUser, so fields stay as they are when nothing is stored; every
     * null field shows as an empty string instead.
     */
    private void refreshUserInfo() {
        loginUser = new LoginUser();
        String loginInfo = mSharedFileUtils.getLoginInfo();
        if (!TextUtils.isEmpty(loginInfo)) {
            loginUser = GsonUtils.fromJson(loginInfo, LoginUser.class);
            loginStatusText.setText(loginUser.getUsername() == null ? "" : loginUser.getUsername());
            // hide mobile phone number
            String mobile = loginUser.getTelno() == null ? "" : loginUser.getTelno();
            // The number is masked only when it is exactly 11 characters, e.g. "13812345678"
            // becomes "138****5678" (first 3, four stars, characters 7–10); any other length
            // leaves the call text unchanged.
            if (mobile.length() == 11) {
                String newText = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                callText.setText(newText);
            }
            emailText.setText(loginUser.getEmail() == null ? "" : loginUser.getEmail());
            companyText.setText(loginUser.getCompany() == null ? "" : loginUser.getCompany());
            addressText.setText(loginUser.getAddress() == null ? "" : loginUser.getAddress());
        }
        // The saved avatar is reloaded on every refresh, so after cropImage writes a new file the
        // next onResume shows it.
        if (avatarFile.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(avatarFile.getPath());
            BitmapDrawable bd= new BitmapDrawable(null, bm);

            avatarView.setImageDrawable(bd); 
        }
    }

    /**
     * If there is no stored login info, or the username is null, the resulting exception is caught
     * and printed and the initial value is returned as the name.
     */
    private String getAvatarFileName() {
        String avatarfile = "";
        String loginInfo = mSharedFileUtils.getLoginInfo();
        if (!TextUtils.isEmpty(loginInfo)) {
            loginUser = GsonUtils.fromJson(loginInfo, LoginUser.class);
        }
        try {
            avatarfile = loginUser.getUsername().toString().trim() + ".jpg";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarfile;
    }

    /**
     * Builds a square 300×300 crop Intent, then loads the image itself and saves it to avatarFile.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", true);  
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1);  
        intent.putExtra("scale", true);  
        intent.putExtra("output", uri);
        intent.putExtra("outputX", 300);  
        intent.putExtra("outputY", 300);  
        intent.putExtra("return-data", false);   

        intent.putExtra("noFaceDetection", true); // no face detection  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        
        // The Uri is turned into a file path so that BitmapFactory and the EXIF reader can open
        // it; if decoding fails the method returns before changing the view or the file.
        String fileAddress = FileUtils2.getPathFromUri(context, uri);
        
        Bitmap photo = BitmapFactory.decodeFile(fileAddress);
        if (photo == null) {
            return;
        }
        // Scaled first, then rotated by the EXIF angle so that a photo taken sideways is shown and
        // stored upright; an angle of 0 skips the rotation.
        photo = CommonUtils.scaleBitmap(photo);
        int orientation = CommonUtils.getExifRotation(fileAddress);
        if (orientation != 0) {
            photo = CommonUtils.rotateBitmap(photo, orientation);
        }
        if (photo != null) {
            BitmapDrawable bd= new BitmapDrawable(null, photo);

            avatarView.setImageDrawable(bd);
        }
      
        FileOutputStream foutStream = null;
        try {
            // Overwrites avatarFile at JPEG quality 100; for a camera result the Uri points at
            // this same file, so the processed image replaces the raw photo.
            foutStream = new FileOutputStream(avatarFile);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, foutStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (foutStream != null) {
                    foutStream.flush();
                    foutStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the avatar opens a dialog; the address, company and email rows open their edit screens,
     * and onResume shows the changes when the user returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPhoto: {
                new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.set_personal_photo))
                .setItems(itemNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {   

                        switch (which) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*"); 
                                //  diolog to choose photo
                                startActivityForResult(intent, 2);
                                break;
                            case 1:
                                // With CAMERA already granted the camera opens at once; otherwise
                                // the requester built in onCreate asks for it and reports back
                                // through requestPermissionsSuccess or requestPermissionsFail.
                                if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                                    openCamera();
                                } else {
                                    mPermissionHelper.requestPermissions();
                                }
                                break;
                            default:
                                break;
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
            }
            break;
            case R.id.ll_address:
                //跳转至修改地址页面
                startActivity(ChangeAddressActivity.class);
                break;
            case R.id.ll_companyName:
                //跳转至修改公司名页面
                startActivity(ChangeCompanyNameActivity.class);
                break;
            case R.id.ll_email:
                //跳转至修改邮箱页面
                startActivity(ChangeEmailActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * initView has to run before refreshUserInfo, which writes to the views, and avatarFile and
     * mPermissionHelper have to exist before any tap can reach openCamera or requestPermissions.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        mTitleBar.setTitleText(getString(R.string.set_personal));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
        // The file name is worked out once, from the login info stored at creation time.
        avatarFile = new File(StoragePaths.userIconDir, getAvatarFileName());
        mPermissionHelper = new PermissionRequester(this, this);
        refreshUserInfo(); 
    }
    
    /**
     * Runs after onCreate too, so the profile is loaded twice on first start; on later returns it
     * picks up changes saved by the edit screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo(); 
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal;
    }

    /**
     * Request code the PermissionRequester uses for the camera permission, kept apart from the
     * activity-result codes 1–3.
     */
    @Override
    public int getPermissionsRequestCode() {
        return 10009;
    }
  
}
