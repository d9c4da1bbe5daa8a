/*
 * Builds grouped lists of vehicle brands, one group per region, from array resources. The
 * constructor reads the region resource ids. loadVehicleCountries then works on a background
 * executor, turning each region's string array into route menus filtered by the given text. A
 * handler message then delivers the filled groups to the VehicleCountryCallback. The group list is
 * cleared and refilled on each call, so each result replaces the previous one.
 */
package com.jallalor.mds.vehiclecountry;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.VehicleCountryChildBean;
import com.jallalor.mds.sdk.vin.bean.VehicleCountryGroupBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VehicleCountryLoader {

    private final Context context;

    private VehicleCountryCallback callback;

    private ArrayList<Integer> resourceIds;

    private List<VehicleCountryGroupBean> countryGroups;

    private Handler handler = new LoadHandler(this);

    private static class LoadHandler extends WeakRefHandler<VehicleCountryLoader> {

        /**
         * Field initializers run after the super constructor call, so getRef already returns the
         * owner passed in.
         */
        private final VehicleCountryLoader owner = getRef();

        LoadHandler(VehicleCountryLoader owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            // The message content is ignored; the callback receives the loader's shared group list
            // and resource ids directly.
            owner.callback.onCountriesLoaded(owner.countryGroups, owner.resourceIds);
        }
    }

    public VehicleCountryLoader(VehicleCountryCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
        this.resourceIds = loadResourceIds();

        countryGroups = new ArrayList<>();
    }

    /**
     * Reads each entry of all_vehicle_country_list as a resource reference. The int array is
     * fetched only for its length, and an entry that is not a resource yields 0.
     */
    @NonNull
    private ArrayList<Integer> loadResourceIds() {

        TypedArray vehicleCountries = context.getResources().obtainTypedArray(R.array.all_vehicle_country_list);
        ArrayList<Integer> resourceIds = new ArrayList<>();

        int[] countries = context.getResources().getIntArray(R.array.all_vehicle_country_list);
        for (int index = 0; index <  countries.length; index++) {

            Integer resourceId = vehicleCountries.getResourceId(index, 0);
            resourceIds.add(resourceId);
        }

        // A TypedArray must be recycled after use; the ids are already copied into the list.
        vehicleCountries.recycle();
        return resourceIds;
    }

    /**
     * Maps the four known region arrays to their titles; any other resource gets an empty title.
     */
    private String getCountryTitle(int resource) {

        String title = "";

        switch (resource) {

            case R.array.china:
                title = context.getString(R.string.china_vehicle_country);
                break;

            case R.array.korea_japan:
                title = context.getString(R.string.korea_japan_vehicle_country);
                break;

            case R.array.europe:
                title = context.getString(R.string.europe_vehicle_country);
                break;

            case R.array.america:
                title = context.getString(R.string.america_vehicle_country);
                break;

            default:
                break;
        }
        return title;
    }

    public void loadVehicleCountries(final String filter) {

        // Each call creates a new single-thread executor, so the work runs off the caller's
        // thread.
        final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Reset so that repeated loads with a different filter do not accumulate groups.
                countryGroups.clear();
                for (int index = 0; index < resourceIds.size(); index++) {

                    Integer resource = resourceIds.get(index);
                    List<VehicleCountryChildBean> childs = new ArrayList<>();

                    VehicleCountryGroupBean bean = new VehicleCountryGroupBean();
                    bean.setItemId(index);
                    bean.setItemType(1);
                    bean.setTitle(getCountryTitle(resource));

                    String[] collection = context.getResources().getStringArray(resource);
                    List<RouteMenuTable> routeMenuTables = VinUtils
                            .getRouteMenusFromCountryList(Arrays.asList(collection), filter);
                    // A region with no matching route menus still gets a group, just without
                    // children set.
                    if (routeMenuTables != null && routeMenuTables.size() > 0) {

                        for (int position = 0; position < routeMenuTables.size(); position++) {

                            VehicleCountryChildBean childBean = new VehicleCountryChildBean();
                            RouteMenuTable routeMenuTable = routeMenuTables.get(position);

                            childBean.setTitle(routeMenuTable.getCnBrand());
                            childBean.setItemType(2);
                            childBean.setGroupId(bean.getItemId());
                            // Child ids restart at 0 in each group, so a child is identified by
                            // groupId plus itemId; the second brand of the third region is groupId
                            // 2, itemId 1.
                            childBean.setItemId(position);
                            childBean.setRouteMenu(routeMenuTable);
                            childs.add(childBean);
                        }
                        bean.setChilds(childs);
                    }

                    countryGroups.add(bean);
                }

                // Signals completion only after every region has been added.
                handler.sendEmptyMessage(0);
            }
        });
    }
}
