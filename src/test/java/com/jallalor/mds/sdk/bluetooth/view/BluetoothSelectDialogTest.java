package com.jallalor.mds.sdk.bluetooth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * "Search" in the adapter list: the connector scans, the phone (Robolectric's Bluetooth, the host)
 * finds the user's adapter, and when the scan ends without a connection the list shows it as found;
 * another device that the phone pairs meanwhile does not count as the adapter's connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSelectDialogTest {

    @Test
    public void searchListsTheFoundAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BandVci vci = new BandVci();
        vci.setVcisn("SN1");
        vci.setBluetoothadd("00:11:22:33:44:55");
        BluetoothConnector.getInstance().init(activity).setBandVcis(Collections.singletonList(vci));
        BluetoothSelectDialog.showDismissable(activity, false);
        BluetoothSelectDialog dialog = BluetoothSelectDialog.getCurrentDialog();

        dialog.findViewById(R.id.search).performClick();
        // the phone: Bluetooth is on (the search turns it on where it was off), the scan finds the
        // user's adapter and ends
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = dialog.findViewById(R.id.bond_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.con_status);
        assertEquals(activity.getString(R.string.bluetooth_unmatched), status.getText().toString());
    }

    @Test
    public void headphonesPairedOnThePhoneDoNotConnectTheAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothConnector connector = BluetoothConnector.getInstance().init(activity);
        BluetoothDevice headphones = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(headphones).setBondState(BluetoothDevice.BOND_BONDED);

        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headphones));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(connector.isConnected());
    }

    @Test
    @Config(shadows = PhoneSocket.class)
    public void theAdapterPairedOnRequestIsConnectedOffTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothConnector connector = BluetoothConnector.getInstance().init(activity);
        BluetoothDevice vci = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        connector.connectDevice(vci, "1234", "SN1");
        // the phone pairs the adapter the connector asked it to bond
        shadowOf(vci).setBondState(BluetoothDevice.BOND_BONDED);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, vci));
        shadowOf(Looper.getMainLooper()).idle();

        Thread connecting = PhoneSocket.connecting.poll(5, TimeUnit.SECONDS);
        assertNotNull(connecting);
        assertNotSame(Thread.currentThread(), connecting);
        for (int i = 0; i < 500 && !connector.isConnected(); i++) {
            Thread.sleep(10);
        }
        // the link goes down again
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, vci));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLinkUpWithoutAnOpenSocketIsNotReportedConnected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothConnector connector = BluetoothConnector.getInstance().init(activity);
        connector.release();
        connector.setDisconnected(true).setConnectAddress("00:11:22:33:44:55");
        // the phone reports the adapter's link up, though the app holds no socket to it
        BluetoothDevice vci = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, vci));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(connector.isConnected());
    }

    /** The phone's RFCOMM socket, telling which thread waits in its connect. */
    @Implements(BluetoothSocket.class)
    public static class PhoneSocket extends ShadowBluetoothSocket {
        static final BlockingQueue<Thread> connecting = new LinkedBlockingQueue<>();

        @Implementation
        protected void connect() throws IOException {
            connecting.add(Thread.currentThread());
            super.connect();
        }
    }
}
