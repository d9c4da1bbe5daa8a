/*
 * onCreate wires the type text and the submit button, loads the problem types from the diagnose
 * log manager and sets up a four-column screenshot grid. images and imagePaths are kept in step:
 * the picker callback adds to both and the adapter's delete callback removes from both at the same
 * index. submit copies the form into the manager, registers this screen as its IFeedbackView and
 * starts the upload. The manager's uploadResult and uploadFinish calls then show the outcome and
 * close the screen.
 */
package com.jallalor.mds.feedback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.IFeedbackView;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.Callback;
import com.lzy.imagepicker.loader.Host;
import com.lzy.imagepicker.loader.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Problem feedback: the user picks a problem type, may add the VIN, a description and screenshots,
 * and the diagnose log manager uploads them; the screen tells the outcome and closes. The optional
 * extra "InType" ("set" from the settings screen) picks the type list.
 */
public class FeedbackActivity extends ActivityBase implements View.OnClickListener, IFeedbackView, Host {

    private TextView typeText;
    private EditText vinEdit;
    private EditText describeEdit;
    private DiagnoseLogManager manager;
    private List<String> problemTypes;
    /**
     * Null until a type is picked from the popup; submit refuses while it is empty.
     */
    private String problemType;
    /**
     * The decoded bitmaps the grid shows, in the same order as imagePaths.
     */
    private final List<Bitmap> images = new ArrayList<>();
    /**
     * The file paths given to the manager as attachments; also used to refuse a shot that was
     * already added.
     */
    private final List<String> imagePaths = new ArrayList<>();
    private ProblemFeedbackImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitleText(getString(R.string.problem_feedback));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);

        typeText = (TextView) findViewById(R.id.feedback_type_text);
        vinEdit = (EditText) findViewById(R.id.feedback_vin_edit);
        describeEdit = (EditText) findViewById(R.id.feedback_describe_edit);
        Button submitButton = (Button) findViewById(R.id.feedback_submit_button);
        typeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        String inType = getIntent().getStringExtra("InType");
        manager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
        // A missing extra becomes the empty string, so the manager never gets a null type key.
        problemTypes = manager.getProblemTypeList(inType == null ? "" : inType, false);

        // the last cell adds a screenshot, the others show one with its delete button
        imageAdapter = new ProblemFeedbackImageAdapter(context, images, index -> {
            // Removes the entry at the same index from both lists to keep them aligned; the
            // adapter was built over images, so its rows follow.
            images.remove(index);
            imagePaths.remove(index);
        });
        imageAdapter.setItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position images.size() is the add cell after the last shot. With two shots,
                // positions 0 and 1 are shots and position 2 opens the picker; clicks on shots do
                // nothing here.
                if (position == images.size()) {
                    pickImage();
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        RecyclerView imageList = (RecyclerView) findViewById(R.id.feedback_image_list);
        imageList.setLayoutManager(new GridLayoutManager(context, 4));
        imageList.setAdapter(imageAdapter);
    }

    private void pickImage() {
        // The callback is set before the dialog opens, so the picker's result reaches this
        // instance.
        ImageHelper.setCallback(new Callback() {
            @Override
            public void onPreviewResult(ArrayList<ImageItem> items) {
            }

            @Override
            public void onSelectResult(ArrayList<ImageItem> items) {
                // Only the first selected item is taken.
                String path = items.get(0).path;
                // A path that does not start with '/' is treated as a URI and resolved to a file
                // path through FileUtils2; the result may be null.
                if (!path.startsWith("/")) {
                    path = FileUtils2.getPath(context, Uri.parse(path));
                }
                // An unresolvable path and a duplicate get the same toast and leave both lists
                // unchanged.
                if (path == null || imagePaths.contains(path)) {
                    ToastUtil.showToastRes(context, R.string.problem_feedback_add);
                    return;
                }
                // The bitmap and its path are appended together so that the indices stay matched.
                images.add(BitmapFactory.decodeFile(path));
                imagePaths.add(path);
                imageAdapter.notifyDataSetChanged();
            }
        });
        ImageHelper.showSelectDialog(this, R.layout.view_dialog_select, R.layout.view_dialog_item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result also goes to ImageHelper, the picker that pickImage opened with
        // this screen as host.
        ImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_type_text:
                // A new popup is built on each click over the list loaded in onCreate; a pick
                // stores the type, shows it and closes the popup.
                final ProblemfeedbackPopWindow popWindow = new ProblemfeedbackPopWindow(context, problemTypes);
                popWindow.setItemProblemPopWindowClick(new ProblemfeedbackPopWindow.ItemProblemPopWindow() {
                    @Override
                    public void ItemClick(View view, int position) {
                        problemType = problemTypes.get(position);
                        typeText.setText(problemType);
                        popWindow.dismiss();
                    }
                });
                popWindow.showAsDropDown(typeText);
                break;
            case R.id.feedback_submit_button:
                submit();
                break;
        }
    }

    /**
     * A problem type must be chosen; the manager uploads the screenshots and the report, and the
     * screen closes when it tells the outcome.
     */
    private void submit() {
        if (TextUtils.isEmpty(problemType)) {
            // The type field's hint is used as the prompt text.
            ToastUtil.showToastText(context, typeText.getHint().toString());
            return;
        }
        manager.setIProblemType(problemType);
        manager.setIProblemVin(vinEdit.getText().toString().trim());
        manager.setIProblemDescribe(describeEdit.getText().toString().trim());
        manager.setListAttachment(imagePaths);
        manager.setFeedbackView(this);
        // Shown before the upload starts and dismissed only in uploadFinish, so the user cannot
        // edit the form during the upload.
        LoadingDialog.show(context, R.string.str_update_img_tips, false, false, null);
        manager.UploadTypeManualStart();
    }

    @Override
    public void uploadResult(boolean success) {
        // Shows only the toast; closing the screen is left to uploadFinish.
        ToastUtil.showToastRes(context, success ? R.string.an_che_str_server_upload_success : R.string.an_che_str_server_upload_failed);
    }

    @Override
    public void uploadFinish() {
        // Removes the dialog opened in submit and then closes the screen, whatever the outcome
        // was.
        LoadingDialog.dismiss();
        finish();
    }
}
