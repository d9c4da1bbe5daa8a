/*
 * Reads the scan settings from the intent extras, adds the active name as the next entry of the
 * title path and shows that path. Then, when the scan type is 0 or 2, it opens
 * ScanProgressFragment in the progress container with the same values copied into its arguments.
 * onCreate runs initData before initView and startScanIfNeeded, because both depend on the fields
 * it fills.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.jallalor.mds.base.ScanBaseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.jallalor.mds.view.ScanProgressFragment;

public class ScanProgressActivity extends ScanBaseActivity {
    private IntentTitleLeader titleLeader;
    private String path;
    private String functionPath;
    private RouteMenuTable routeMenu;
    private VehicleMenu scanMenu;
    private int childId = 0;
    private String vehicleNum;
    private int scanType;
    private String groupNum;
    /**
     * initData can replace this with null when the extras have no "activeName", which is why
     * initView checks it.
     */
    private String activeName = "";
    private VehicleMenu vehicleMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        startScanIfNeeded();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key gets no special handling here, so every key goes through the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startScanIfNeeded() {
        // scanType keeps 0 when the extras are missing or have no "scan_type", so in that case the
        // scan fragment still opens.
        if (scanType == 0 || scanType == 2) {
            startScanActivity();
        }
    }

    private void startScanActivity() {
        Bundle args = new Bundle();
        boolean isManual = false;
        // The fragment always receives "Manual" as false, whatever value came with the intent.
        args.putBoolean("Manual", isManual);
        args.putString("activeName", activeName);
        args.putString("Path", path);
        args.putParcelable("route_menu", routeMenu);
        args.putString("function_path", functionPath);
        args.putString("BaseDiagnosisProgramPath", functionPath);
        args.putSerializable("scanMenu", scanMenu);
        args.putSerializable("titleleader", titleLeader);
        args.putInt("list_child_id", childId);
        args.putString("vehicle_num", vehicleNum);
        args.putString("group_num", groupNum);
        args.putSerializable("vehicle_menu", vehicleMenu);
        openFragment(instantiateFragment(ScanProgressFragment.class, args));
    }

    private void initView() {
        EllipSizeTextView tvCurrentPath = (EllipSizeTextView) findViewById(R.id.tvCbPath);

        if (activeName != null && titleLeader != null) {
            // The new entry's key is the map's current size, so a path with 2 entries gets the
            // active name under key 2.
            titleLeader.getMapLeader().put(titleLeader.getMapLeader().size(), activeName);
            try {
                CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), context, tvCurrentPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            titleLeader = (IntentTitleLeader) data.getSerializable("titleleader");
            path = data.getString("Path");
            childId = data.getInt("list_child_id");
            routeMenu = data.getParcelable("route_menu");
            functionPath = data.getString("function_path");
            // This read replaces the value from "function_path" only when the key is present.
            functionPath = data.getString("BaseDiagnosisProgramPath", functionPath);
            activeName = data.getString("activeName");
            boolean isManual = data.getBoolean("Manual", false);
            scanMenu = (VehicleMenu) data.getSerializable("scanMenu");
            vehicleNum = data.getString("vehicle_num");
            scanType = data.getInt("scan_type");
            groupNum = data.getString("group_num");
            vehicleMenu = (VehicleMenu) data.getSerializable("vehicle_menu");
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.progress_content;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_progress_layout;
    }
}
