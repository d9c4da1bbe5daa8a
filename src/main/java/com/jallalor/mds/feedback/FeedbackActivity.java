package com.jallalor.mds.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.util.List;

/**
 * Problem feedback: the user picks a problem type, may add the VIN and a description, and the
 * diagnose log manager uploads them with the diagnosis logs. The optional extra "InType" ("set"
 * from the settings screen) picks the type list.
 */
public class FeedbackActivity extends ActivityBase implements View.OnClickListener {

    private TextView typeText;
    private EditText vinEdit;
    private EditText describeEdit;
    private DiagnoseLogManager manager;
    private List<String> problemTypes;
    private String problemType;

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
        problemTypes = manager.getProblemTypeList(inType == null ? "" : inType, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_type_text:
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
     * A problem type must be chosen; the upload itself runs in the manager after the screen
     * closes.
     */
    private void submit() {
        if (TextUtils.isEmpty(problemType)) {
            ToastUtil.showToastText(context, typeText.getHint().toString());
            return;
        }
        manager.setIProblemType(problemType);
        manager.setIProblemVin(vinEdit.getText().toString().trim());
        manager.setIProblemDescribe(describeEdit.getText().toString().trim());
        manager.UploadTypeManualStart();
        finish();
    }
}
