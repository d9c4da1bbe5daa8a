/*
 * Shows a vehicle appearance-inspection checklist and passes the answers on to the photo-upload
 * step. When the view is created, the widgets are bound first and then the list is loaded, because
 * loading writes into those widgets. The "position" argument picks one of two question lists and
 * their preset yes/no states. The list, together with device and vehicle details read from
 * AnCheSingleton and OBDParametersList, fills the screen. Submit turns the adapter's current
 * states into a text summary and opens OBDUploadPhotoFragment with that summary and the mileage.
 * Close posts an EventBus message and goes back.
 */
package com.jallalor.mds.obdproject;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.VisualTestAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.util3.ClickFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class AppearanceTestFragment extends OBDBaseFragment implements View.OnClickListener {
    private RecyclerView appearanceList;
    private TextView appVersionView;
    private TextView diagnosisVersionView;
    private TextView serialNumberView;
    private TextView licensePlateView;
    private TextView fuelView;
    private Button submitButton;
    private EditText mileageInput;
    private Button closeButton;
    private VisualTestAdapter checkListAdapter;
    /**
     * Question texts for the chosen list; the keys of checkStates and of the adapter's states are
     * indices into this list.
     */
    private List<String> itemTexts;
    /**
     * Maps each question index to its preset answer, where true means yes. As a TreeMap it keeps
     * the keys in ascending order.
     */
    private Map<Integer, Boolean> checkStates;
    /**
     * Read from the "position" argument in loadItems. Value 0 selects the 16-question list and 1
     * selects the 15-question list.
     */
    private int position = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_visual_test_layout;
    }

    /**
     * Only the views used later are kept in fields. Submit and close both go to onClick.
     */
    private void initView(View view) {
        licensePlateView = view.findViewById(R.id.tvLicensePlate);
        fuelView = view.findViewById(R.id.tvFuel);

        LinearLayout currentCar = view.findViewById(R.id.llCurrentCar);
        TextView carTitle = view.findViewById(R.id.tvCarTitle);
        mileageInput = view.findViewById(R.id.etMileage);
        RelativeLayout svTextTitle = view.findViewById(R.id.svTextTitle);
        appearanceList = view.findViewById(R.id.rvAppearanceTest);
        submitButton = view.findViewById(R.id.btSubmit);
        appVersionView = view.findViewById(R.id.tvAPPVersion);
        diagnosisVersionView = view.findViewById(R.id.tvDiagnosisVersion);
        serialNumberView = view.findViewById(R.id.tvSN);

        RelativeLayout svTextGuideline = view.findViewById(R.id.rlSubmit);
        closeButton = view.findViewById(R.id.btClose);

        RelativeLayout rlAppearanceInspection = view.findViewById(R.id.rlAppearanceInspection);

        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Always returns false after calling goBack.
     */
    public boolean handleBackPress() {
        this.goBack();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when ClickFilter returns 1 for this 500L window, so that rapid
        // repeat taps are dropped.
        int click = ClickFilter.filter(getHostActivity(), 500L);
        if (click != 1) return;


        String valueString;
        switch (v.getId()) {
            case R.id.btClose:
                Message msg = new Message();
                // Code 102 is posted on the default EventBus before leaving the screen.
                msg.what = 102;
                EventBus.getDefault().post(msg);
                handleBackPress();
                break;
            case R.id.btSubmit:
                valueString = "";
                // Builds one "question 是;" or "question 否;" entry per state. For example, if index
                // 0 is checked, this adds "车辆机械状况是否良好？ 是;".
                for (Map.Entry<Integer, Boolean> entry : checkListAdapter.getCheckedStates().entrySet()) {
                    if (entry.getValue()) {
                        valueString += itemTexts.get(entry.getKey()) + " 是;";
                        if (itemTexts.get(entry.getKey()).contains("否决项目")) {

                        }
                    } else {
                        valueString += itemTexts.get(entry.getKey()) + " 否;";
                        if (itemTexts.get(entry.getKey()).contains("否决项目")) {

                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("visual_test_data", valueString);
                // A null Editable becomes "0". An empty field still passes an empty string.
                bundle.putString("mileage", mileageInput.getText() == null ? "0" : mileageInput.getText().toString());
                addFragment(newFragment(OBDUploadPhotoFragment.class, bundle), false);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before loadItems, because loadItems sets the adapter and text on views
        // bound there.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        loadItems();
        return view;
    }

    private void loadItems() {
        // getInt returns 0 when the key is absent, so the first list is the default.
        position = getArguments().getInt("position");


        checkStates = new TreeMap<>();
        if (position == 0) {
            itemTexts = new ArrayList<>(Arrays.asList("车辆机械状况是否良好？", "排气污染控制装置是否齐全，正常？（否决项目）", "车辆是否存在烧机油或者严重冒黑烟现像？（否决项目）",
                    "曲轴箱通风系统是否正常？", "燃油蒸发控制系统是否正常?（否决项目）", "车上仪表工作是否正常？", "有无可能影响安全或引起测试偏差的机械故障？", "车辆进、排气系统是否有任何泄漏？",
                    "车辆的发动机、变速箱冷却系统等有无明显的液体渗漏？", "是否带OBD系统？", "轮胎气压是否正常？", "轮胎是否干燥、清洁？", "是否关闭车上空调、暖风等附属设备？",
                    "是否已经中断车辆上可能影响测试正常进行的功能？如：ARS、ESP、EPC牵引力控制或自动制动系统等？", "车辆油箱和油品是否异常？", "是否适合工况法检测？"));


            // These items start unchecked; all others start checked.
            for (int i = 0; i < itemTexts.size(); i++) {
                // Indices 2, 6, 7, 8 and 14 are the questions that ask whether a defect exists:
                // burning oil, mechanical faults, intake or exhaust leaks, fluid leaks, and
                // abnormal fuel. For these, "no" is the passing answer.
                if (i == 2 || i == 14 || i == 6 || i == 7 || i == 8) {
                    checkStates.put(i, false);
                    continue;
                }
                checkStates.put(i, true);
            }
        } else if (position == 1) {
            itemTexts = new ArrayList<>(Arrays.asList("车辆机械状况是否良好？", "排气污染控制装置是否齐全，正常？（否决项目）", "车辆是否存在烧机油或者严重冒黑烟现像？（否决项目）",
                    "发动机燃油系统是否采用电控泵？（否决项目）", "车上仪表工作是否正常？", "有无可能影响安全或引起测试偏差的机械故障？", "车辆进、排气系统是否有任何泄漏？",
                    "车辆的发动机、变速箱冷却系统等有无明显的液体渗漏？", "是否带OBD系统？", "轮胎气压是否正常？", "轮胎是否干燥、清洁？", "是否关闭车上空调、暖风等附属设备？",
                    "是否已经中断车辆上可能影响测试正常进行的功能？如：ARS、ESP、EPC牵引力控制或自动制动系统等？", "车辆油箱和油品是否异常？", "是否适合工况法检测？"));


            for (int i = 0; i < itemTexts.size(); i++) {
                // The second list has one fewer question before the fault questions, so the same
                // five defect questions sit at indices 2, 5, 6, 7 and 13.
                if (i == 2 || i == 13 || i == 5 || i == 6 || i == 7) {
                    checkStates.put(i, false);
                    continue;
                }
                checkStates.put(i, true);
            }
        }

        // The adapter gets the same list and map objects built above. onClick later reads the
        // states back from the adapter, not from checkStates.
        checkListAdapter = new VisualTestAdapter(getHostActivity(), itemTexts, checkStates);
        // A grid with one span lays the questions out as a single column.
        appearanceList.setLayoutManager(new GridLayoutManager(getHostActivity(), 1));
        appearanceList.setAdapter(checkListAdapter);

        showDeviceInfo();
        showVehicleInfo();
    }

    private void showVehicleInfo() {
        // The fuel type comes from AnCheSingleton, and the plate number comes from
        // OBDParametersList's vehicle data.
        String fuel = AnCheSingleton.getInstance().getFuel();
        fuelView.setText(fuel);

        String CarNumber = OBDParametersList.getVehicleData().getPlateNum();
        licensePlateView.setText(CarNumber);
    }

    private void showDeviceInfo() {
        String sn = AnCheSingleton.getInstance().getVciSn();
        serialNumberView.setText(sn);

        String app = AnCheSingleton.getInstance().getSoftVersion();
        appVersionView.setText(app);

        // The hardware version is shown in the diagnosis-version field.
        String hardware = AnCheSingleton.getInstance().getHardVersion();
        diagnosisVersionView.setText(hardware);
    }
}
