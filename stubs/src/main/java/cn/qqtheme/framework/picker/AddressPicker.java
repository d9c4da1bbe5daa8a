// Stands in for AndroidPicker's AddressPicker. The first province, its first city and that
// city's first county are selected; a level with no entries is handed on as null.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;

public class AddressPicker extends WheelPicker {
    private final ArrayList<Province> provinces;
    private OnAddressPickListener onAddressPickListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    private String[] selected() {
        Province province = provinces.isEmpty() ? null : provinces.get(0);
        City city = province == null || province.cities.isEmpty() ? null : province.cities.get(0);
        County county = city == null || city.counties.isEmpty() ? null : city.counties.get(0);
        return new String[]{province == null ? null : province.areaName, city == null ? null : city.areaName,
                county == null ? null : county.areaName};
    }

    @Override
    protected String getSelectedText() {
        String[] names = selected();
        return names[0] + " " + names[1] + " " + names[2];
    }

    @Override
    protected void onSubmit() {
        if (onAddressPickListener != null) {
            String[] names = selected();
            onAddressPickListener.onAddressPicked(names[0], names[1], names[2]);
        }
    }

    public static class Area {
        public String areaId;
        public String areaName;
    }

    public static class Province extends Area {
        public ArrayList<City> cities = new ArrayList<>();
    }

    public static class City extends Area {
        public ArrayList<County> counties = new ArrayList<>();
    }

    public static class County extends Area {
    }

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city, String county);
    }
}
