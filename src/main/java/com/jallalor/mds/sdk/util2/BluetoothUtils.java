/*
 * Calls BluetoothDevice pairing methods through reflection and offers helpers that normalize a MAC
 * address and find a bonded device by it. Each reflective helper looks the method up on the
 * supplied class, invokes it on the device and returns its Boolean result; any exception or error
 * becomes false. findDeviceByAddress runs the wanted address through formatAddress before
 * comparing.
 */
package com.jallalor.mds.sdk.util2;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.Collection;

public class BluetoothUtils {
    /**
     * 取消用户输入
     */
    public static boolean cancelPairing(Class cls, BluetoothDevice device) {
        Boolean result;
        try {

            Method createBondMethod = cls.getMethod("cancelPairingUserInput");
            createBondMethod.setAccessible(true);
            Object returnValue = null;

            returnValue = createBondMethod.invoke(device);

            result = (Boolean) returnValue;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            return false;
        }
        return result;
    }

    /**
     * 与设备配对
     */
    public static boolean requestBond(Class cls, BluetoothDevice device) {
        Boolean result;
        try {

            Method createBondMethod = cls.getMethod("createBond");
            createBondMethod.setAccessible(true);
            Object returnValue = null;

            returnValue = createBondMethod.invoke(device);

            result = (Boolean) returnValue;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            return false;
        }
        return result;
    }

    /**
     * Returns null for a null address or when nothing matches; otherwise the first match. The
     * comparison is exact and case-sensitive, and an address that formatAddress cannot normalize
     * becomes empty and matches nothing.
     */
    public static BluetoothDevice findDeviceByAddress(Collection<BluetoothDevice> bondList, String address) {
        if (address == null) {
            return null;
        }
        address = formatAddress(address);
        BluetoothDevice ret = null;
        for (BluetoothDevice d : bondList) {
            if (d.getAddress().equals(address)) {
                ret = d;
                break;
            }
        }
        return ret;
    }

    /**
     * Uses getDeclaredMethod, which sees only methods declared directly on cls, so cls must be the
     * declaring class; the confirmation argument is always true.
     */
    public static boolean confirmPairing(Class cls, BluetoothDevice device) {
        Boolean result;

        try {
            Method method;
            Object returnValue;

            method = cls.getDeclaredMethod("setPairingConfirmation", boolean.class);
            method.setAccessible(true);
            returnValue = method.invoke(device, true);

            result = (Boolean) returnValue;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            return false;
        }
        return result;
    }

    /**
     * The pin is encoded with the platform default charset; a null pin throws inside the try and
     * yields false.
     */
    public static boolean setPairingPin(Class cls, BluetoothDevice device, String pin) {
        Boolean result;

        try {
            Method method;
            Object returnValue;
            byte[] pinBytes;
            method = cls.getDeclaredMethod("setPin", byte[].class);
            method.setAccessible(true);

            pinBytes = pin.getBytes();
            returnValue = method.invoke(device, pinBytes);
            result = (Boolean) returnValue;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            return false;
        }
        return result;
    }

    /**
     * Returns the input unchanged if it splits into six colon parts, inserts colons into a
     * 12-character bare form, and returns an empty string otherwise. Example: 001122334455 becomes
     * 00:11:22:33:44:55. Case and hex digits are not checked.
     */
    public static String formatAddress(String address) {
        StringBuffer addrBuff = new StringBuffer();
        if (address == null || address.equals("")) {
            return addrBuff.toString();
        }
        String formatted = "";

        String[] addrs = address.split(":");
        if (addrs != null && addrs.length == 6) {
            formatted = address;
        } else {

            if (address.length() == 12) {
                int pos = 0;
                while (pos < 12) {
                    addrBuff.append(address.substring(pos, pos + 2));
                    pos += 2;
                    if (pos < 12) {
                        if (address.charAt(pos) != ':') {
                            addrBuff.append(":");
                        }
                    }
                }
                formatted = addrBuff.toString();
            }
        }
        return formatted;
    }
}
