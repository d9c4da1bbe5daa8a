/*
 * Lists vehicle menus in swipeable tabs and opens the chosen vehicle. loadExtras reads the menu
 * XML path, the program path and the title path. DynamicMenuLoader parses the menu and calls
 * onLoadMenuXmlDataResult, which builds the ViewPager and tabs. A selected menu item is matched
 * against VinUtils route menus on a worker thread. The resulting bundle goes to DiagnosisHandler,
 * which starts VehicleRightActivity. initView must run before initData because the load result
 * uses the views it finds.
 */
package com.jallalor.mds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jallalor.mds.adapter.MenuPagerAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.callback.MenuCallback;
import com.jallalor.mds.fragment.VehicleMenuFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.util.OverScrollHelper;
import com.jallalor.mds.view.CustomViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiagnosisActivity extends ActivityBase implements MenuView, MenuCallback {
    private String loadMenuXmlPath;
    private String functionName;
    private String diagnosisProgramPath; // 厂商程序包路径
    /**
     * Replaced in loadExtras by the map from the incoming titleLeader; the HashMap set in initView
     * is only a placeholder until then.
     */
    private Map<Integer, String> mapLeader;//首页的标题名称
    private MenuPagerAdapter pagerAdapter; // menu_fragment适配器
    /**
     * Set only when the selected page changes.
     */
    private VehicleMenuFragment vehicleMenuFragment; // 车辆menu_fragment对象
    private CustomViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private DynamicMenuLoader menuPresenter;

    /**
     * Expects the launching intent to carry extras that include a titleLeader; the strings may be
     * null and are passed on as they are.
     */
    private void loadExtras() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        functionName = bundle.getString("FunctionName");
        loadMenuXmlPath = bundle.getString("LoadMenuXmlPath");
        diagnosisProgramPath = bundle.getString("DiagnosisProgramPath");
        IntentTitleLeader titleLeader = (IntentTitleLeader) bundle.getSerializable("titleLeader");

        //拿出标题
        mapLeader = titleLeader.getMapLeader();
        // Published on FileLineReader's static field so other code reads the same title map.
        FileLineReader.mapLeader = mapLeader;
        //显示标题
        this.applyTitleLeader(mapLeader, context);
    }

    /**
     * A null menu list returns early, so no adapter or tabs are set up and the loading dialog is
     * still dismissed by the caller.
     */
    private void setupViewPager(List<VehicleMenu> listsVehicleItem) {
        if (listsVehicleItem == null) {
            return;
        }
        tabIndicator.setVisibility(View.VISIBLE);
        pagerAdapter = new MenuPagerAdapter(getSupportFragmentManager(), loadMenuXmlPath, diagnosisProgramPath, listsVehicleItem, functionName, this);
        // An adapter failure is only printed; the indicator is still bound to the pager.
        try {
            viewPager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(0);// 设置首先显示第一页

        pagerAdapter.getFragment(0);
        tabIndicator.setOnClickListener(new View.OnClickListener() {// 重复选择
            @Override
            public void onClick(View view) {
            }
        });
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Keeps the fragment of the page now shown.
                vehicleMenuFragment = pagerAdapter.getFragment(pos);
            }
        });
    }

    private void applyTitleLeader(Map<Integer, String> mapLeader, Context context) {
        try {
            CommonUtils.bindBrandVersionText(mapLeader, context, tvCbPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
        mTitleBar.setLeftIcon(R.drawable.back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_diagnosis_brand_new;
    }

    private void initData() {
        // 加载Extras
        loadExtras();
        // 显示Loading
        showMenuLoading();
        // 加载车辆配置菜单到UI
        menuPresenter = new DynamicMenuLoader(getActivity(), this);
        // The final false is passed to loadMenu; the result comes back through
        // onLoadMenuXmlDataResult.
        menuPresenter.loadMenu(loadMenuXmlPath, diagnosisProgramPath, false);
    }

    private void initView() {
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        LinearLayout layoutAuMa = (LinearLayout) findViewById(R.id.layoutAuMa);
        ImageView ivSearch = (ImageView) findViewById(R.id.ivSearch);
        viewPager = (CustomViewPager) findViewById(R.id.pager);

        mapLeader = new HashMap<>();

        OverScrollHelper.applyOverScrollMode(tabIndicator);
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> result) {
        setupViewPager(result);
        LoadingDialog.dismiss();
    }

    @Override
    public void showMenuLoading() {
        // Shows the loading dialog with an empty message. onLoadMenuXmlDataResult dismisses it
        // after a load; after a menu selection it is left to the next screen.
        LoadingDialog.show(getActivity(), "", false, false, null);
    }

    //菜单选中回调
    @Override
    public void onMenuItemSelected(final VehicleMenu vehiclePart, final IntentTitleLeader mIntentLeader, final String mProgramPath) {
        // Each selection creates a new single-thread executor for the route lookup, keeping it off
        // the caller's thread.
        showMenuLoading();
        ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<RouteMenuTable> routeMenus = VinUtils.getRouteMenus();
                RouteMenuTable routeMenuTable = null;
                String brand = vehiclePart.getPath();
                String imgName = vehiclePart.getIcon();

                // Picks the first table whose English brand equals the menu path or whose image
                // name equals the icon, ignoring case. For example, path "audi" matches brand
                // "AUDI". Null remains when nothing matches or the list is empty or null.
                if (routeMenus != null && routeMenus.size() > 0) {
                    for (RouteMenuTable menuTable : routeMenus) {
                        if (menuTable.getEnBrand().equalsIgnoreCase(brand) || menuTable.getImgName().equalsIgnoreCase(imgName)) {
                            routeMenuTable = menuTable;
                            break;
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("vehicle_menu", vehiclePart);
                bundle.putString("DiagnosisProgramPath", mProgramPath);
                bundle.putSerializable("titleLeader", mIntentLeader);
                bundle.putString("FunctionName", functionName);
                bundle.putString("BrandName", vehiclePart.getPath());
                bundle.putParcelable("routeMenu", routeMenuTable);
                bundle.putSerializable("BaseDiagnosisProgramPath", diagnosisProgramPath);
                // 1001 is passed under VEHICLE_IDENTIFY for the next screen to read.
                bundle.putInt("VEHICLE_IDENTIFY", 1001);

                // The finished bundle goes to handler as what 0, which is the only value
                // DiagnosisHandler acts on.
                Message message = handler.obtainMessage();
                message.setData(bundle);
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }

    private void startVehicleRight(Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), VehicleRightActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private Handler handler = new DiagnosisHandler(this);

    /**
     * Reaches the activity through WeakRefHandler and starts VehicleRightActivity for messages
     * with what 0.
     */
    private static class DiagnosisHandler extends WeakRefHandler<DiagnosisActivity> {
        /**
         * Read once when the handler is built, after the super constructor has stored the
         * reference.
         */
        private final DiagnosisActivity activity = getRef();

        DiagnosisHandler(DiagnosisActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bundle data = msg.getData();
                activity.startVehicleRight(data);
            }
        }
    }
}
