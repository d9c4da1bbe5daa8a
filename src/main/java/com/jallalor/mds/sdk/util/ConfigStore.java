/*
 * Keeps a process-wide map that the diagnosis engine fills and the screens read by key, and turns
 * the engine's reply frames into header fields, block pairs and text. parseFrame checks the
 * declared length and walks the payload pair by pair through readBlock; only after that does it
 * write into the caller's header and list. buildFrame writes the same layout, so its frames parse
 * back to the same texts while every length fits in two bytes. Most one-line methods are aliases
 * that pass their argument unchanged to one worker each, so changing a worker changes every alias
 * of it.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.DataBlock;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.util3.PatternChecker;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Data the diagnosis engine keeps by key, and the small conversions the diagnosis screens apply
 * to what it hands over (serialized ParamInfo, reply frames, string-table ids, menu attributes).
 */
public class ConfigStore {

    /**
     * Filled by the diagnosis engine: JSON text (reload_path, json_data, filter_system_rules, ...)
     * or a status map of lists (active_ecu, scan_gateway, UpdateSystemsInfo, scan_function).
     */
    public static final Map<String, Object> store = new HashMap<>();

    /**
     * A missing key gives null, and an entry holding a status map instead of text throws
     * ClassCastException here.
     */
    public static String getString(String key) {
        return (String) store.get(key);
    }

    public static String getJson(String key) {
        return getString(key);
    }

    /**
     * json_data is read as text and active_ecu as a map, so the type is the caller's.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not inside this method.
        return (T) store.get(key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, List<String>> getStatusMap(String key) {
        // Only the Map part of the cast is checked at run time; list elements that are not strings
        // fail later, when they are read.
        return (Map<String, List<String>>) store.get(key);
    }

    /**
     * get, getConfigValue, getMap and getListMap all return exactly what getStatusMap returns.
     */
    public static Map<String, List<String>> get(String key) {
        return getStatusMap(key);
    }

    public static Map<String, List<String>> getConfigValue(String key) {
        return getStatusMap(key);
    }

    public static Map<String, List<String>> getMap(String key) {
        return getStatusMap(key);
    }

    public static Map<String, List<String>> getListMap(String key) {
        return getStatusMap(key);
    }

    // Each entry of UiShowData's vector is a ParamInfo serialized as JSON.
    public static ParamInfo parseParamInfo(String text) {
        return GsonUtils.fromJson(text, ParamInfo.class);
    }

    public static ParamInfo parse(String text) {
        return parseParamInfo(text);
    }

    public static ParamInfo parseObject(String text) {
        return parseParamInfo(text);
    }

    public static ParamInfo deserialize(String text) {
        return parseParamInfo(text);
    }

    /**
     * The frames the protocol library and the engine exchange: byte 0 the command ('Q' a request,
     * 'F' pairs to show, 'M' a status map, 'T' text), byte 1 a sub command, byte 2 a status, bytes
     * 3-4 the length of what follows (big endian), then pairs of blocks, each block a big-endian
     * u16 length and that many bytes. False for null, a short frame or a length that does not add
     * up; the pairs are added only when the whole frame parses.
     */
    public static boolean parseFrame(Vector<Byte> frame, FrameHeader header, Vector<DataBlockPair> pairs) {
        // Five bytes are the least a frame can have: a bare header with length 0 parses to true
        // and adds no pairs.
        if (frame == null || frame.size() < 5) {
            return false;
        }
        // Masking with 0xFF undoes the sign extension of the Byte, so length bytes 0x01 0x2C give
        // 256 + 44 = 300.
        int length = ((frame.get(3) & 0xFF) << 8) | (frame.get(4) & 0xFF);
        // The declared length must cover the rest of the frame exactly; one byte more or less
        // fails the whole frame.
        if (5 + length != frame.size()) {
            return false;
        }
        // Pairs collect in a local list first, so a frame that fails part way leaves the caller's
        // list and header untouched.
        Vector<DataBlockPair> read = new Vector<DataBlockPair>();
        int offset = 5;
        // Example: 'F',0,0,0x00,0x06, 0x00,0x01,'A', 0x00,0x01,'B' has size 11 = 5 + 6; the first
        // block ends at offset 8 and the second at 11, so one pair ("A","B") is read and the loop
        // stops.
        while (offset < frame.size()) {
            DataBlockPair pair = new DataBlockPair();
            pair.setFirst(readBlock(frame, offset));
            if (pair.getFirst() == null) {
                return false;
            }
            offset += 2 + pair.getFirst().getLength();
            // A payload that ends right after a first block makes this read return null, so an odd
            // number of blocks fails.
            pair.setSecond(readBlock(frame, offset));
            if (pair.getSecond() == null) {
                return false;
            }
            offset += 2 + pair.getSecond().getLength();
            read.add(pair);
        }
        header.setCmd(frame.get(0));
        header.setSubCmd(frame.get(1));
        header.setStatus(frame.get(2));
        header.setLength(length);
        pairs.addAll(read);
        return true;
    }

    public static boolean parseFrames(Vector<Byte> frame, FrameHeader header, Vector<DataBlockPair> pairs) {
        return parseFrame(frame, header, pairs);
    }

    private static DataBlock readBlock(Vector<Byte> frame, int offset) {
        // Fewer than two bytes left for the length gives null.
        if (offset + 2 > frame.size()) {
            return null;
        }
        int length = ((frame.get(offset) & 0xFF) << 8) | (frame.get(offset + 1) & 0xFF);
        // A length that runs past the end of the frame gives null, never a short block.
        if (offset + 2 + length > frame.size()) {
            return null;
        }
        DataBlock block = new DataBlock();
        // subList is only a view, so its bytes are copied into a new Vector that does not change
        // when the frame does.
        block.setData(new Vector<Byte>(frame.subList(offset + 2, offset + 2 + length)));
        block.setLength(length);
        return block;
    }

    // A frame of the layout above with each pair's two texts in UTF-8.
    public static byte[] buildFrame(char cmd, List<String[]> pairs) {
        // The payload is built first because its size goes into the header ahead of it.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (String[] pair : pairs) {
            for (int i = 0; i < 2; i++) {
                // Only pair[0] and pair[1] are written, as the first and second block.
                byte[] text = pair[i].getBytes(StandardCharsets.UTF_8);
                // Two length bytes go out, high byte first, and write(int) keeps only the low
                // eight bits of each, so a 300-byte text writes 0x01 then 0x2C.
                payload.write(text.length >> 8);
                payload.write(text.length);
                payload.write(text, 0, text.length);
            }
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(cmd);
        // Sub command and status are always 0 in the frames built here.
        frame.write(0);
        frame.write(0);
        // Example: the one pair ("A","BC") makes the 7-byte payload 00 01 41 00 02 42 43, so the
        // header ends 00 07 and the frame is 12 bytes long.
        frame.write(payload.size() >> 8);
        frame.write(payload.size());
        frame.write(payload.toByteArray(), 0, payload.size());
        return frame.toByteArray();
    }

    /**
     * Block data are text: string-table ids ("DDS00026"), DTCs as hex digits ("0101"), control
     * ids, values. The callers of the hex names read them as such texts too: they pad ids of odd
     * length to four digits and look values up in the string table.
     */
    public static String bytesToString(Vector<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        // Malformed UTF-8 becomes replacement characters rather than an exception.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The hex-named aliases return the same text as bytesToString, not hex digits: bytes 0x30 0x31
     * give "01", not "3031".
     */
    public static String bytesToHex(Vector<Byte> data) {
        return bytesToString(data);
    }

    public static String bytesToHexString(Vector<Byte> data) {
        return bytesToString(data);
    }

    public static String toHexString(Vector<Byte> data) {
        return bytesToString(data);
    }

    // The text a reply carries: the second blocks of a frame joined, else the bytes as they are.
    public static String parseProtocolToJson(Vector<Byte> data) {
        Vector<DataBlockPair> pairs = new Vector<DataBlockPair>();
        if (!parseFrame(data, new FrameHeader(), pairs)) {
            return bytesToString(data);
        }
        StringBuilder text = new StringBuilder();
        for (DataBlockPair pair : pairs) {
            // First blocks are dropped and no separator is added, so pairs ("k1","ab") and
            // ("k2","c") give "abc".
            text.append(bytesToString(pair.getSecond().getData()));
        }
        return text.toString();
    }

    // A text that has no entry in the table comes back unchanged.
    public static String lookupString(String id, Map<String, StrTable> table) {
        // StrTableUtils.translate takes the table first, the reverse of this method's order;
        // lookupText through getStrTableValue all end here.
        return StrTableUtils.translate(table, id);
    }

    public static String lookupText(String id, Map<String, StrTable> table) {
        return lookupString(id, table);
    }

    public static String lookupStatus(String id, Map<String, StrTable> table) {
        return lookupString(id, table);
    }

    public static String translateStrTable(String id, Map<String, StrTable> table) {
        return lookupString(id, table);
    }

    public static String translateCaption(String id, Map<String, StrTable> table) {
        return lookupString(id, table);
    }

    public static String getStrTableValue(String id, Map<String, StrTable> table) {
        return lookupString(id, table);
    }

    // A missing or bad number reads as 0.
    public static int toInt(String value) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12; "1.5", "" and null all give 0,
            // because the NullPointerException from trim is caught as well.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // Type attributes carry the numeric codes the steps and params are told apart by (param 8, 21, 23...).
    public static int toParamType(String value) {
        // toParamType, toDialogType, toShowType and toUpdateType differ only in name, and each
        // returns toInt of the text.
        return toInt(value);
    }

    public static int toDialogType(String value) {
        return toInt(value);
    }

    public static int toShowType(String value) {
        return toInt(value);
    }

    public static int toUpdateType(String value) {
        return toInt(value);
    }

    // 0 left, 1 centre, 2 right.
    public static int toAlign(String value) {
        // Only the exact lower-case words match; any other text goes to toInt, so "left" gives 0,
        // "2" gives 2 and "CENTER" gives 0.
        if ("center".equals(value)) return 1;
        if ("right".equals(value)) return 2;
        return toInt(value);
    }

    public static int parseAlign(String value) {
        return toAlign(value);
    }

    // A control is enabled unless the attribute says otherwise.
    public static boolean toEnable(String value) {
        // null, "" and "no" give true; "FALSE", "False" and "0" give false.
        return !"false".equalsIgnoreCase(value) && !"0".equals(value);
    }

    public static boolean parseEnable(String value) {
        return toEnable(value);
    }

    public static boolean toBoolean(String value) {
        // This is the mirror of toEnable: only "true" in any case, or "1", gives true, so null
        // gives false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static boolean parseSelected(String value) {
        return toBoolean(value);
    }

    // Digits only; the empty text passes and is read as 0 by the callers.
    public static boolean isNumeric(String text) {
        // Signs and decimal points fail: "12" passes, while "-1" and "1.5" do not.
        return text.matches("[0-9]*");
    }

    public static boolean isEmail(String text) {
        return PatternChecker.isEmail(text);
    }

    // Anything but letters (any script), digits and spaces.
    public static boolean containsSpecialSymbol(String text) {
        // \p{L} and \p{N} accept letters and digits of any script, and \s also accepts tabs and
        // line breaks, so "abc 12" and "" give false while "a-b" and "a_b" give true.
        return !text.matches("[\\p{L}\\p{N}\\s]*");
    }

    // VIN characters are digits and capitals without I, O and Q.
    public static boolean hasInvalidVinChars(String vin) {
        // The class holds upper case only, so lower-case letters count as invalid: "ABC123" gives
        // false, while "abc" and "IO" give true. The length is not checked here.
        return !vin.matches("[0-9A-HJ-NPR-Z]*");
    }

    public static boolean isInvalidVin(String vin) {
        return hasInvalidVinChars(vin);
    }

    // The characters a file name cannot hold.
    public static boolean isValidFileName(String name) {
        // Any whitespace also counts: "report.xml" gives true, while "my report.xml", "a/b" and
        // "a:b" give false.
        return !name.matches(".*[\\s\\\\/:*?\"<>|].*");
    }

    public static boolean copyFile(String srcPath, String destDir, String name) {
        // The copy goes to destDir/name, and destDir is not created here, so a missing folder
        // makes the copy give false.
        return FileUtils2.copyFile(new File(srcPath), new File(destDir, name));
    }

    public static byte[] hexToBytes(String hex) {
        return HexUtils.hexStringToBytes(hex);
    }

    public static byte[] hexStringToBytes(String hex) {
        return HexUtils.hexStringToBytes(hex);
    }

    // Comma-separated hex byte values, e.g. "1,a"; an empty item is 0.
    public static byte[] toByteArray(String[] items) {
        byte[] bytes = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            // Items are read in base 16: "1" gives 0x01, "a" gives 0x0A and "ff" gives (byte)
            // 0xFF, which is -1. The cast keeps only the low eight bits, so "1ff" also gives 0xFF.
            bytes[i] = items[i].isEmpty() ? 0 : (byte) Integer.parseInt(items[i].trim(), 16);
        }
        return bytes;
    }

    // The text of the file to send, as the bytes sent.
    public static byte[] parseBytes(String text) {
        // No hex decoding happens here: "0A" becomes the two bytes 0x30 0x41.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
