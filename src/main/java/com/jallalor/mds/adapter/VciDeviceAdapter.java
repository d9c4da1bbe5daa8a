/*
 * Lists registered VCI devices with their serial number, pairing PIN, a spaced address and a
 * default-device checkbox. Choosing a default and deleting are both forwarded by position to the
 * DeviceActionListener. Setting a default is refused while the Bluetooth connector reports a
 * connection in progress. Rows are reused through a holder kept in the view tag.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.base.BaseListAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.util.List;

public class VciDeviceAdapter extends BaseListAdapter<VciDevice, ListView> {

    private LayoutInflater inflater;
    /**
     * Shared connector from BluetoothConnector.getInstance(); it is read only to block default
     * changes while a connection is in progress.
     */
    private BluetoothConnector deviceManager;
    private DeviceActionListener actionListener;
    private int selectedPosition = 9999;


    public VciDeviceAdapter(Context context, List<VciDevice> info, DeviceActionListener actionListener) {
        super(context, info);
        this.inflater = LayoutInflater.from(context);
        this.deviceManager = BluetoothConnector.getInstance();
        this.actionListener = actionListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    /**
     * Hands the position to the listener's onSetDefault and then redraws all rows, so a default
     * flag changed on the items shows up in the checkboxes.
     */
    public void setSelectedPosition(int position) {
        actionListener.onSetDefault(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VciDeviceViewHolder holder;
        if (convertView == null) {
            holder = new VciDeviceViewHolder();
            convertView = inflater.inflate(R.layout.my_device_list_item, null);
            holder.nameText = convertView.findViewById(R.id.tvDeviceName);
            holder.addressText = convertView.findViewById(R.id.tvDeviceAdd);
            holder.defaultCheckBox = convertView.findViewById(R.id.cbDeviceDefault);
            holder.deleteText = convertView.findViewById(R.id.tvDeviceDelect);
            holder.pinText = convertView.findViewById(R.id.tvDevicePin);
            // The holder is tagged once, when the row is created, so reused rows get it back from
            // getTag.
            convertView.setTag(holder);
        } else {
            holder = (VciDeviceViewHolder) convertView.getTag();
        }

        String sn = context.getString(R.string.str_vci_sn_code) + items.get(position).getVcisn();
        holder.nameText.setText(sn);
        String vciPin = context.getString(R.string.str_vci_bluetooth_pin) + items.get(position).getPairingpwd();
        holder.pinText.setText(vciPin);
        String address = items.get(position).getBluetoothadd();

        String add = "";
        if (!TextUtils.isEmpty(address)) {
            // Splits the address into groups of 4, 4 and the rest, so "ABCDEFGHIJKL" becomes "ABCD
            // EFGH IJKL". An address shorter than 8 characters throws in substring, which is
            // caught, and the row then shows an empty address. An empty or null address also shows
            // as empty.
            try {
                add = address.substring(0, 4) + " " + address.substring(4, 8) + " " + address.substring(8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.addressText.setText(add);
        if (items != null) {
            int isDefault = items.get(position).getIsdefault();
            // Only an isdefault value of 1 marks the default device: its checkbox is checked and
            // disabled so it cannot be picked again. Any other value leaves the box unchecked and
            // clickable.
            if (isDefault == 1) {
                holder.defaultCheckBox.setChecked(true);
                holder.defaultCheckBox.setText(R.string.my_device_default_device);
                holder.defaultCheckBox.setEnabled(false

                );
            } else {
                holder.defaultCheckBox.setChecked(false);
                holder.defaultCheckBox.setText(R.string.my_device_set_to_default_device);
                holder.defaultCheckBox.setEnabled(true

                );
            }

            holder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a connection is in progress, the click's own toggle is undone by
                    // unchecking the box, and a short toast is shown instead of changing the
                    // default.
                    if (deviceManager.isConnecting()) {
                        holder.defaultCheckBox.setChecked(false);
                        ToastUtil.showToastWithDuration(context, context.getResources().getString(R.string.str_bluetooth_change_vci), Toast.LENGTH_SHORT);
                    } else {
                        setSelectedPosition(position);
                    }
                }
            });
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is left to the listener, which gets the position captured at bind
                    // time.
                    actionListener.onDelete(position);
                }
            });
        }
        return convertView;
    }

    public class VciDeviceViewHolder {
        public TextView nameText;
        public TextView pinText;
        public TextView addressText;
        public TextView deleteText;
        public CheckBox defaultCheckBox;
    }

    public interface DeviceActionListener {
        void onDelete(int position);

        void onSetDefault(int position);
    }
}
