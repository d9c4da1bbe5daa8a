/*
 * A list adapter that shows one of two lists, chosen by a mode flag: raw BluetoothDevice entries,
 * or saved BandVci records. In band mode each record is matched by address against the device
 * list, so its row can show whether the device was found and, if so, its bond state. The setters
 * copy the given lists into internal ones and do not refresh the view, so callers call
 * notifyDataSetChanged afterwards. The mode flag changes the count, the item type and how each row
 * is filled in.
 */
package com.jallalor.mds.sdk.bluetooth.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.ble.BleConnectionManager;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙节点列表适配器
 */
public class BluetoothDeviceAdapter extends BaseAdapter {

    /**
     * The adapter's own copies: setDevices and setBandVcis clear these and addAll into them, so
     * later changes to a caller's list do not show until a setter is called again.
     */
    private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private List<BandVci> bandVcis = new ArrayList<BandVci>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * False by default, so a new adapter lists band records until setDeviceMode(true) is called.
     */
    private boolean deviceMode = false;

    /**
     * Either list may be null and then starts empty. The context is kept for the resource lookups
     * in getView.
     */
    public BluetoothDeviceAdapter(Context context, List<BandVci> bandVcis, List<BluetoothDevice> devices) {
        inflater = LayoutInflater.from(context);
        setDevices(devices);
        setBandVcis(bandVcis);
        this.context = context;
    }

    /**
     * Linear scan that returns the first device whose address string exactly equals the record's
     * address after it passes through BluetoothUtils.formatAddress. It returns null when no device
     * matches or the device list is empty.
     */
    private BluetoothDevice findDevice(BandVci vci) {
        for (int i = 0; i < devices.size(); i++) {
            BluetoothDevice device = devices.get(i);
            String address = BluetoothUtils.formatAddress(vci.getBluetoothadd());
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        return null;
    }

    public boolean getDeviceMode() {
        return deviceMode;
    }

    /**
     * Passing null leaves the record list empty rather than failing.
     */
    public void setBandVcis(List<BandVci> bandVcis) {
        this.bandVcis.clear();
        if (bandVcis != null)
            this.bandVcis.addAll(bandVcis);
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices.clear();
        if (devices != null)
            this.devices.addAll(devices);
    }

    public void setDeviceMode(boolean flag) {
        deviceMode = flag;
    }

    @Override
    public int getCount() {
        // The count follows the current mode, so after setDeviceMode the list must be notified or
        // the ListView keeps the old count.
        if (deviceMode)
            return devices.size();
        else
            return bandVcis.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a BluetoothDevice in device mode and a BandVci otherwise, and callers cast to
        // match the mode. An out-of-range position throws from List.get.
        if (deviceMode)
            return devices.get(position);
        else
            return bandVcis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the lists are reloaded.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when there is one, and only inflates a new layout (with no
        // parent) otherwise.
        if (view == null) {
            view = inflater.inflate(R.layout.bluetooth_list, null);
        }

        TextView tvBluetoothDeviceInfo = (TextView) view.findViewById(R.id.tvBluetoothDeviceInfo);
        TextView tvIsBluetoothDeviceDefault = (TextView) view.findViewById(R.id.tvIsBluetoothDeviceDefault);
        TextView tvBluetoothAddressInfo = (TextView) view.findViewById(R.id.tvBluetoothAddressInfo);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_bluetooth);
        TextView conStatus = (TextView) view.findViewById(R.id.con_status);
        // Resets visibility first, because a recycled row may have been hidden by the BLE branch
        // below.
        conStatus.setVisibility(View.VISIBLE);

        if (deviceMode) {
            BluetoothDevice device = devices.get(position);
            tvBluetoothDeviceInfo.setText(device.getName());
            tvBluetoothAddressInfo.setText(device.getAddress());
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bluetooth_usable));
            // Raw devices never carry a default flag, so the marker is hidden.
            tvIsBluetoothDeviceDefault.setVisibility(View.GONE);
            // With BLE available no bond status is shown; otherwise BOND_BONDED shows as matched
            // in blue, and any other state as unmatched in gray.
            if (BleConnectionManager.getInstance().isAvailable()) {
                conStatus.setVisibility(View.GONE);
            } else {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    conStatus.setText(context.getResources().getString(R.string.bluetooth_matched));
                    conStatus.setTextColor(context.getResources().getColor(R.color.blue));
                } else {
                    conStatus.setText(context.getResources().getString(R.string.bluetooth_unmatched));
                    conStatus.setTextColor(context.getResources().getColor(R.color.gray));
                }
            }
        } else {
            // Name and address text come from the record itself, so a row is shown even when no
            // matching device exists.
            BandVci vci = bandVcis.get(position);
            tvBluetoothDeviceInfo.setText(vci.getVcisn());
            tvBluetoothAddressInfo.setText(vci.getBluetoothadd());

            // This single lookup drives both the icon and the status text below.
            BluetoothDevice device = findDevice(vci);
            if (device != null)
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bluetooth_usable));
            else
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bluetooth_unusable));

            int isDefault = vci.getIsdefault();//是否是默认设备
            // Only the value 1 shows the default marker; 0 or any other value hides it.
            if (isDefault == 1) {
                tvIsBluetoothDeviceDefault.setVisibility(View.VISIBLE);
            } else {
                tvIsBluetoothDeviceDefault.setVisibility(View.GONE);
            }
            // Three outcomes: no matching device gives the not-found text in gray; a matching
            // device in BOND_BONDED gives matched in blue; a device in any other bond state gives
            // unmatched in gray.
            if (device != null) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    conStatus.setText(context.getResources().getString(R.string.bluetooth_matched));
                    conStatus.setTextColor(context.getResources().getColor(R.color.blue));
                } else {
                    conStatus.setText(context.getResources().getString(R.string.bluetooth_unmatched));
                    conStatus.setTextColor(context.getResources().getColor(R.color.gray));
                }
            } else {
                conStatus.setText(context.getResources().getString(R.string.buletooth_not_found));
                conStatus.setTextColor(context.getResources().getColor(R.color.gray));
            }
        }

        return view;
    }
}
