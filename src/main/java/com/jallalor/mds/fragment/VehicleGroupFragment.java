/*
 * Builds a tab strip over a ViewPager with one vehicle-group page per tab, and resolves the VCI
 * serial number at startup. onCreateView finds the views, stores the serial in
 * AppConfig.currentVciSn, and then calls loadTabs, initCursor and initViewPager in that order.
 * loadTabs must run first, because it fills fragments and creates tab TextViews whose ids are
 * their indexes; the cursor width and the pager adapter both depend on that list. Single-vehicle
 * and special-function groups get a VehicleFunctionFragment with computed menu and program paths,
 * while other groups get a MainMenuFragment. Tab clicks and page selection share currentIndex,
 * which sets the tab colours and moves the cursor.
 */
package com.jallalor.mds.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jallalor.mds.adapter.MenuPagerAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.menu.MenuParser;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tab strip over a ViewPager, with one tab and one page per group listed in Menu.xml under
 * StoragePaths.menuDir.
 */
public class VehicleGroupFragment extends BaseContentFragment {

    private LinearLayout titleLayout;
    private View cursorLine;
    private ViewPager viewPager;
    private ImageView cursor;
    private MenuPagerAdapter pagerAdapter;
    /**
     * Page i belongs to group i, and its tab TextView has id i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private List<VehicleGroup> vehicleGroups = new ArrayList<>();
    /**
     * Never changed from 0 here, so the cursor step equals tabWidth.
     */
    private int cursorOffset = 0;
    /**
     * Screen width divided by the page count, so all tabs together span the screen.
     */
    private int tabWidth;
    private int currentIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_new;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initView(view);

        // Resolves the VCI serial. A stored scan serial wins; otherwise the saved user VCI list is
        // used; otherwise findDevice is tried. A serial found this way is saved and copied into
        // AppConfig.currentVciSn; if none is found, currentVciSn keeps its value.
        if (sharedFileUtils != null) {
            if (TextUtils.isEmpty(sharedFileUtils.getScanDeviceSn())) {
                String userVci = sharedFileUtils.getUserVci();
                if (!TextUtils.isEmpty(userVci)) {
                    // The saved JSON is parsed into a device list and one device is picked; if
                    // none is picked, nothing is stored.
                    List<VciDevice> vciDevices = GsonUtils.jsonToArrayList(userVci, VciDevice.class);
                    VciDevice device = VciDeviceHelper.selectDevice(vciDevices);
                    if (device != null) {
                        sharedFileUtils.setScanDeviceSn(device.getVcisn());
                        AppConfig.currentVciSn = device.getVcisn();
                    }
                } else {
                    VciDevice vciDevice = VciDeviceHelper.findDevice(sharedFileUtils);
                    if (vciDevice != null) {
                        sharedFileUtils.setScanDeviceSn(vciDevice.getVcisn());
                        AppConfig.currentVciSn = vciDevice.getVcisn();
                    }
                }
            } else {
                AppConfig.currentVciSn = sharedFileUtils.getScanDeviceSn();
            }
        }

        loadTabs();
        initCursor();
        initViewPager();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadTabs() {

        vehicleGroups.clear();

        // A null result from readVehicleGroups is treated as having no groups.
        List<VehicleGroup> groups = readVehicleGroups(StoragePaths.menuDir);
        if (groups != null) {
            vehicleGroups.addAll(groups);
        }

        fragments.clear();

        for (int i = 0; i < vehicleGroups.size(); i++) {
            boolean isCheckDirect = false;
            Bundle loadArgument = new Bundle();
            String loadMenuXmlPath = "";
            String diagnosisPath = "";
            String baseDiagnosisPath = "";
            String caption = "";

            // The paths go down into the first vehicle type and a region folder. The region is the
            // first subdirectory not named "All", otherwise "China". For example, menuDir "/m/",
            // group "G", type "T" and region "EU" give "/m/G/T/EU/".
            if (vehicleGroups.get(i).isSingleVehicleFunction()) {

                loadMenuXmlPath = StoragePaths.menuDir + vehicleGroups.get(i).getPath() + File.separator;
                String baseDiagnosisProgramPath = StoragePaths.diagnosisProgramDir + vehicleGroups.get(i).getPath();
                // At least one vehicle type must be parsed; a null or empty list throws at get(0).
                List<VehicleGroup> vehicleTypes = readVehicleGroups(loadMenuXmlPath);
                String chinaPath = loadMenuXmlPath + vehicleTypes.get(0).getPath();
                File file = new File(chinaPath);
                String cityName = "China";
                if (file.exists()) {
                    // File.listFiles returns entries in no guaranteed order, so when several
                    // regions exist, the choice depends on the platform's order.
                    File[] files = file.listFiles();

                    for (File f : files) {
                        if (f.isDirectory() && !f.getName().equals("All")) {
                            cityName = f.getName();
                            break;
                        }
                    }
                }
                loadMenuXmlPath = loadMenuXmlPath + vehicleTypes.get(0).getPath() + File.separator + cityName + File.separator;
                diagnosisPath = baseDiagnosisProgramPath + File.separator + vehicleTypes.get(0).getPath() + File.separator + cityName + File.separator;
                baseDiagnosisPath = baseDiagnosisProgramPath + File.separator + vehicleTypes.get(0).getPath() + File.separator;
                caption = vehicleTypes.get(0).getCaption();
                // Written for every group, so after the loop it holds the value of the last group
                // processed; VehicleFunctionFragment.filterMenus reads it.
                com.jallalor.mds.sdk.config.AppConfig.defaultTitle = vehicleTypes.get(0).getCaptionStr().getStrChinese();
                isCheckDirect = true;

            } else if (vehicleGroups.get(i).isSpecialFunction(false)) {
                isCheckDirect = false;

                loadMenuXmlPath = StoragePaths.menuDir + vehicleGroups.get(i).getPath() + File.separator;
                String baseDiagnosisProgramPath = StoragePaths.diagnosisProgramDir + vehicleGroups.get(i).getPath();
                List<VehicleGroup> vehicleTypes = readVehicleGroups(loadMenuXmlPath);
                loadMenuXmlPath = loadMenuXmlPath + vehicleTypes.get(0).getPath() + File.separator + "China" + File.separator;
                diagnosisPath = baseDiagnosisProgramPath + File.separator + vehicleTypes.get(0).getPath() + File.separator + "China" + File.separator;
                caption = vehicleTypes.get(0).getCaption();
                com.jallalor.mds.sdk.config.AppConfig.defaultTitle = vehicleTypes.get(0).getCaptionStr().getStrChinese();

            } else {
                // Plain groups point straight at the group's own directories.
                loadMenuXmlPath = StoragePaths.menuDir + vehicleGroups.get(i).getPath() + File.separator;
                diagnosisPath = StoragePaths.diagnosisProgramDir + vehicleGroups.get(i).getPath() + File.separator;
                caption = vehicleGroups.get(i).getCaption();
                com.jallalor.mds.sdk.config.AppConfig.defaultTitle = vehicleGroups.get(i).getCaptionStr().getStrChinese();
            }

            // These keys are read by VehicleFunctionFragment.loadArguments; no "menuName" entry is
            // put here, so groupName reads null there.
            loadArgument.putBoolean("is_special_vehicle", isCheckDirect);
            loadArgument.putString("LoadMenuXmlPath", loadMenuXmlPath);
            loadArgument.putString("DiagnosisProgramPath", diagnosisPath);
            loadArgument.putString("FunctionName", caption);
            loadArgument.putString("BaseDiagnosisProgramPath", baseDiagnosisPath);
            loadArgument.putString("GroupType", vehicleGroups.get(i).getType());

            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            textView.setLayoutParams(params);
            // Ids run from 0 to n-1, so the highlight code can look up each tab by its index.
            textView.setId(i);
            textView.setGravity(Gravity.CENTER);
            textView.setTextAppearance(getContext(), R.style.text_style);
            textView.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.y30));

            if (isCheckDirect) {
                // In single-vehicle mode the tab shows the group caption rather than the vehicle
                // type caption.
                textView.setText(vehicleGroups.get(i).getCaption());
            } else {
                textView.setText(caption);
            }

            textView.setOnClickListener(new TabClickListener(i));
            titleLayout.addView(textView);
            Fragment fragment;
            // Only single-vehicle and special-function groups open the function grid; all other
            // groups open the main menu.
            if (vehicleGroups.get(i).isSingleVehicleFunction() || vehicleGroups.get(i).isSpecialFunction(false)) {
                fragment = new VehicleFunctionFragment();
            } else {
                fragment = new MainMenuFragment();
            }
            fragment.setArguments(loadArgument);
            fragments.add(fragment);
        }

        // With a single group the tab strip and cursor are hidden, and the caption moves into the
        // activity's title bar when that activity is an ActivityBase.
        if (fragments.size() == 1 && vehicleGroups.size() == 1) {
            titleLayout.setVisibility(View.GONE);
            cursorLine.setVisibility(View.GONE);

            if (getActivity() instanceof ActivityBase) {
                ActivityBase aBase = (ActivityBase) getActivity();
                aBase.getTitleBar().setTitleText(vehicleGroups.get(0).getCaption());
            }

        }else {
            titleLayout.setVisibility(View.VISIBLE);
            cursorLine.setVisibility(View.VISIBLE);
        }

        // Highlights the first tab to match the first page, which initViewPager selects.
        TextView textView = titleLayout.findViewById(0);
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.jbt_color));
        }
    }


    private void initCursor() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        if (fragments.size() != 0) {
            // For example, 1080 px across 4 pages gives tabs 270 px wide; with no pages, a third
            // of the screen is used.
            tabWidth = screenW / fragments.size();
        } else {
            tabWidth = screenW / 3;
        }
        setCursorWidth(cursor, tabWidth);
        cursorOffset = 0;
    }


    private void initViewPager() {
        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager(), fragments, vehicleGroups);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Computed once, when the listener is created after initCursor, so it equals tabWidth;
            // for example, with 270 px tabs, moving from page 1 to page 3 animates the cursor from
            // x 270 to 810.
            int offset = cursorOffset * 2 + tabWidth;

            @Override
            public void onPageSelected(int position) {
                Animation animation = new TranslateAnimation(offset * currentIndex, offset * position, 0, 0);
                // The old index is used for the animation's start point before it is replaced;
                // setFillAfter keeps the cursor at the end position.
                currentIndex = position;
                updateTabColors();
                animation.setFillAfter(true);
                animation.setDuration(200);
                cursor.startAnimation(animation);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * read Menu
     *
     * @param rootPathMenu directory holding StrTable.txt and Menu.xml
     * @return the parsed vehicle groups, or null for an empty path
     */
    private List<VehicleGroup> readVehicleGroups(String rootPathMenu) {
        // An empty path returns null, which loadTabs accepts; callers that use get(0) on the
        // result do not accept it.
        if (TextUtils.isEmpty(rootPathMenu))
            return null;
        
        // StrTable.txt and Menu.xml are both read from the given directory, and the parser is
        // built with the loaded string table.
        Map<String, StrTable> mapStrTable = StrTableUtils.loadStrTable(rootPathMenu + File.separator, "StrTable.txt", false);
        MenuParser menuHelper = new MenuParser(mapStrTable);
        String xmlPath = rootPathMenu + File.separator + "Menu.xml";

        return menuHelper.parseFileWithType(xmlPath);
    }

    private class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            super();
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Selecting another page triggers onPageSelected, which updates the colours and the
            // cursor.
            viewPager.setCurrentItem(tabIndex);
        }

    }

    private void setCursorWidth(ImageView cursor, int width) {
        ViewGroup.LayoutParams params = cursor.getLayoutParams();
        params.width = width;
        cursor.setLayoutParams(params);
    }

    private void updateTabColors() {
        // Stops any running cursor animation before the new one starts.
        cursor.clearAnimation();
        for (int i = 0; i < vehicleGroups.size(); i++) {
            TextView textView = titleLayout.findViewById(i);
            if (currentIndex == i) {
                textView.setTextColor(getResources().getColor(R.color.jbt_color));
            } else {
                textView.setTextColor(getResources().getColor(R.color.main_top_tab_color_2));
            }
        }
    }

    private void initView(View root) {
        titleLayout = (LinearLayout) root.findViewById(R.id.llTitle);
        cursorLine = root.findViewById(R.id.linearcursor);
        viewPager = (ViewPager) root.findViewById(R.id.vPager);
        cursor = (ImageView) root.findViewById(R.id.cursor);
    }

}
