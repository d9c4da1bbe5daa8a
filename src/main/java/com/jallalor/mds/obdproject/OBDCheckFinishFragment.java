/*
 * End-of-check screen: the base class builds the frame, initView binds the views and hides the
 * continue and next buttons, and loadInfo fills in the plate, VCI serial and version texts from
 * AnCheSingleton and parses the stored route menu JSON. The finish button posts an EventBus
 * Message with what 110, which OBDWriteInforActivity handles by returning to the vehicle info
 * step. Next goes back through the host, and continue sets singleton flags and opens
 * OBDIndicatorFragment with paths, selection and route menu taken from preferences.
 */
package com.jallalor.mds.obdproject;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import org.greenrobot.eventbus.EventBus;

public class OBDCheckFinishFragment extends OBDBaseFragment implements View.OnClickListener {
    private TextView plateText;
    private Button continueButton;
    private Button nextButton;
    /**
     * Parsed in loadInfo and handed on as a Parcelable when continuing to OBDIndicatorFragment.
     */
    private RouteMenuTable routeMenu;
    private TextView finishText;
    private TextView snText;
    private TextView appVersionText;
    private TextView diagnosisVersionText;
    private Button finishButton;

    private void loadInfo() {
        plateText.setText(AnCheSingleton.getInstance().getPlateNum());
        String routeMenuJson = sharedFileUtils.getAncheRouteMenu();
        String caption = sharedFileUtils.getAncheCaption();
        // An anonymous TypeToken subclass supplies the target type to Gson.
        routeMenu = GsonUtils.fromJson(routeMenuJson, new TypeToken<RouteMenuTable>() {
        }.getType());
        showVersions();
    }

    private void showVersions() {
        snText.setText(AnCheSingleton.getInstance().getVciSn());
        appVersionText.setText(AnCheSingleton.getInstance().getSoftVersion());
        diagnosisVersionText.setText(AnCheSingleton.getInstance().getHardVersion());
    }

    private void initView(View parent) {
        LinearLayout llCheckFinish = (LinearLayout) parent.findViewById(R.id.llCheckFinish);
        plateText = (TextView) parent.findViewById(R.id.tvLicensePlate);
        continueButton = (Button) parent.findViewById(R.id.btContinueOBDCheck);
        nextButton = (Button) parent.findViewById(R.id.btCheckNext);
        finishText = (TextView) parent.findViewById(R.id.tvCheckFinish);
        snText = (TextView) parent.findViewById(R.id.tvSN);
        appVersionText = (TextView) parent.findViewById(R.id.tvAPPVersion);
        diagnosisVersionText = (TextView) parent.findViewById(R.id.tvDiagnosisVersion);
        finishButton = (Button) parent.findViewById(R.id.btFinish);
        continueButton.setOnClickListener(this);
        plateText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        getArguments().getBoolean("is_success", true);
        finishText.setText(getString(R.string.an_che_str_step_check_finish));
        // Both buttons start hidden; their click listeners were still registered above.
        continueButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A click passes only when ClickFilter.check returns 1 for the 500 ms window; any other
        // result drops it.
        if (ClickFilter.check(getActivity(), 500L) != 1) {
            return;
        }
        switch (v.getId()) {
            case R.id.btContinueOBDCheck:
                // The shared singleton is set up for a continued OBD check: emission check and
                // engine fault lamp off, continue flag on.
                AnCheSingleton.getInstance().setEmissionCheck(false);
                AnCheSingleton.getInstance().setContinueOBDCheck(true);
                AnCheSingleton.getInstance().setEngFaultLampOn(false);
                Bundle dataObd = new Bundle();
                String path = sharedFileUtils.getAncheDiagnosisPath();
                dataObd.putString("DiagnosisProgramPath", path);
                dataObd.putString("BaseDiagnosisProgramPath", sharedFileUtils.getAncheBasediagnosisPath());
                dataObd.putInt("select_item", sharedFileUtils.getAncheSelectItem());
                dataObd.putParcelable("routeMenu", routeMenu);
                addFragment(newFragment(OBDIndicatorFragment.class, dataObd), false);
                break;
            case R.id.btCheckNext:
                goBack();
                break;
            case R.id.btFinish:
                // What 110 is the code OBDWriteInforActivity.onEvent maps to showing the vehicle
                // info fragment again.
                Message msg = new Message();
                msg.what = 110;
                EventBus.getDefault().post(msg);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Super must run first: it fetches sharedFileUtils and builds the view that initView
        // searches, and loadInfo then writes into those views.
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        initView(parent);
        loadInfo();
        return parent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_check_finish_layout;
    }

}
