// Stands in for AndroidPicker's AddressPicker: wheels of the provinces, the chosen province's
// cities and the chosen city's counties, each at its first entry at first; a level with no entries
// is handed on as null.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    // The areas of the column under the choices of the columns before it.
    private List<? extends Area> areas(int column) {
        if (column == 0) {
            return provinces;
        }
        int parent = getSelectedIndex(column - 1);
        if (parent < 0) {
            return Collections.emptyList();
        }
        return column == 1 ? provinces.get(parent).cities
                : provinces.get(getSelectedIndex(0)).cities.get(parent).counties;
    }

    private String selectedName(int column) {
        int index = getSelectedIndex(column);
        return index < 0 ? null : areas(column).get(index).areaName;
    }

    @Override
    protected int getColumnCount() {
        return 3;
    }

    @Override
    protected String[] getItems(int column) {
        List<? extends Area> areas = areas(column);
        String[] items = new String[areas.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = areas.get(i).areaName;
        }
        return items;
    }

    @Override
    protected int getInitialIndex(int column) {
        return 0;
    }

    @Override
    protected void onSubmit() {
        if (onAddressPickListener != null) {
            onAddressPickListener.onAddressPicked(selectedName(0), selectedName(1), selectedName(2));
        }
    }

    public static class Area {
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
