package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

public class HexUtil {

    public static Vector<Byte> hexToByteVector(String arg0) {  // GEN
        return null;
    }
}
