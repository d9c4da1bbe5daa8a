package com.jallalor.mds.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.FrameHeader;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

/**
 * The reply frames every diagnosis screen reads (DTCs, values, ECU information, control texts):
 * a frame is taken whole or not at all, so a screen never shows half a reply.
 */
public class ConfigStoreTest {

    private static Vector<Byte> frame(byte[] bytes) {
        Vector<Byte> frame = new Vector<>();
        for (byte b : bytes) {
            frame.add(b);
        }
        return frame;
    }

    @Test
    public void aFrameIsReadWholeOrRefused() {
        byte[] reply = ConfigStore.buildFrame('F', Arrays.asList(new String[] {"0101", "S_CURRENT"},
                new String[] {"0005", "转速"}));
        Vector<DataBlockPair> pairs = new Vector<>();
        FrameHeader header = new FrameHeader();
        assertTrue(ConfigStore.parseFrame(frame(reply), header, pairs));
        assertEquals('F', header.getCmd());
        assertEquals("转速", ConfigStore.bytesToString(pairs.get(1).getSecond().getData()));

        // A frame cut short, one with bytes after the length it names, or none at all.
        Vector<DataBlockPair> none = new Vector<>();
        assertFalse(ConfigStore.parseFrame(frame(Arrays.copyOf(reply, reply.length - 1)), header, none));
        assertFalse(ConfigStore.parseFrame(frame(Arrays.copyOf(reply, reply.length + 1)), header, none));
        assertFalse(ConfigStore.parseFrames(null, header, none));
        assertTrue(none.isEmpty());
    }

    @Test
    public void theTextOfAReplyIsItsSecondBlocksOrElseTheBytes() {
        String json = "[{\"current\":\"87\"}]";
        assertEquals(json, ConfigStore.parseProtocolToJson(frame(ConfigStore.buildFrame('T',
                Arrays.asList(new String[][] {{"text", json}})))));
        assertEquals("x" + json, ConfigStore.parseProtocolToJson(frame(("x" + json).getBytes())));
    }
}
