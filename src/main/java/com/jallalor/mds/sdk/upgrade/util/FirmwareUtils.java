/*
 * Helpers for the firmware upgrade path: parseVciInfo turns a device reply into a VciInfo,
 * selectLatestFirmware uses it to pick the newest suitable record from a list such as FirmwareDao
 * returns, and copyFirmwareToTmp writes a key-XORed copy of the chosen file beside it.
 * readFileBytes and writeFileBytes do the whole-file I/O for that copy, and toHexString formats
 * bytes for display. The only shared state is the constant key.
 */
package com.jallalor.mds.sdk.upgrade.util;

import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;
import com.jallalor.mds.sdk.upgrade.model.VciInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class FirmwareUtils {

    private static final byte[] XOR_KEY = {};

    /**
     * Formats the first min(b.length, length) bytes as uppercase two-digit hex, each followed by a
     * space, so {0x0A, 0xFF} with length 5 gives "0A FF " with a trailing space.
     */
    public static String toHexString(byte[] b, int length) {
        StringBuilder result = new StringBuilder("");
        if (b == null || b.length <= 0 || length <= 0) {
            return "";
        }

        int i;
        for (i = 0; i < b.length && i < length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF).toUpperCase();
            if (hex.length() < 2) {
                result.append(0);
            }
            result.append(hex);
            result.append(' ');
        }
        return result.toString();
    }

    /**
     * XORs the first len bytes in place, reusing key positions 0 to 49 in turn; XOR is its own
     * inverse, so a second pass restores the input.
     */
    private static void xorWithKey(byte[] bytes, int len) {
        for (int i = 0; i < len; i++) {
            bytes[i] ^= XOR_KEY[i % 50];
        }
    }

    public static FirmwareInfo copyFirmwareToTmp(FirmwareInfo firmware) {
        FirmwareInfo tmpFirmware = new FirmwareInfo();

        // An existing .tmp file is reused as is and never rewritten, even if the source has
        // changed since.
        if (!new File(firmware.getFilePath() + ".tmp").exists()) {
            try {
                // A missing source makes readFileBytes return null, the length access then throws,
                // and the catch returns null.
                byte[] oriData = FirmwareUtils.readFileBytes(firmware.getFilePath(), "");
                xorWithKey(oriData, oriData.length);
                FirmwareUtils.writeFileBytes(oriData, firmware.getFilePath() + ".tmp");
            } catch (Exception ex) {
                System.out.println("StrTable.txt 文件解密失败");
                ex.printStackTrace();
                return null;
            }
        }

        tmpFirmware.setFileName(firmware.getFileName());
        tmpFirmware.setBaseVersion(firmware.getBaseVersion());
        tmpFirmware.setFileType(firmware.getFileType());
        tmpFirmware.setFilePath(firmware.getFilePath() + ".tmp");

        return tmpFirmware;
    }

    /**
     * Returns the candidate with the greatest fileName whose type matches, whose file exists, and
     * whose name sorts above the device's version, or any name when that version contains "Not
     * Available Must Be Upgraded"; null if none qualifies. Names compare with String.compareTo
     * character by character: against "V1.2", "V1.3" qualifies because '3' follows '2'.
     */
    public static FirmwareInfo selectLatestFirmware(List<FirmwareInfo> firmwares, VciInfo vciInfo, String fileType) {
        String vciVersion = "";
        if (fileType.equals("SDK")) {
            vciVersion = vciInfo.getSdkVersion();
        } else if (fileType.equals("APP")) {
            vciVersion = vciInfo.getAppVersion();
        }
        FirmwareInfo target = null;

        for (FirmwareInfo firmware : firmwares) {
            boolean checkBaseVersion = true;

            // Only SDK files must match the device's pcbVersion; APP files pass this test whatever
            // their baseVersion.
            if (fileType.equals("SDK")) {
                checkBaseVersion = firmware.getBaseVersion().equals(vciInfo.getPcbVersion());
            }

            // A null device version, as when parseVciInfo stopped before that field, rejects every
            // candidate.
            boolean isValid = firmware.getFileType().equals(fileType)
                    && checkBaseVersion
                    && vciVersion != null && (vciVersion.contains("Not Available Must Be Upgraded")
                        || firmware.getFileName().compareTo(vciVersion) > 0);

            if (isValid) {
                File file = new File(firmware.getFilePath());
                if (file.exists() && file.isFile()) {
                    if (target == null || firmware.getFileName().compareTo(target.getFileName()) > 0) {
                        target = firmware;
                    }
                }
            }
        }

        return target;
    }

    /**
     * Skips a 3-byte header, then reads up to five fields, each an unsigned length byte followed
     * by that many bytes, stopping at the first that does not fit before min(datalen, array
     * length). Example: from offset 3, bytes 3 'A' 'B' 'C' 0 give pcbVersion "ABC", an empty
     * suffix, and the next field at offset 8.
     */
    public static VciInfo parseVciInfo(byte[] vciInfoBytes, int datalen) {
        VciInfo vciInfo = new VciInfo();

        try {
            int limit = Math.min(datalen, vciInfoBytes.length);
            int offset = 3;

            if (!fieldFits(vciInfoBytes, offset, limit)) {
                return vciInfo;
            }
            // Masking keeps lengths 128 to 255 from turning negative.
            int len = vciInfoBytes[offset] & 0xFF;
            offset += 1;
            String pcbVersion = new String(vciInfoBytes, offset, len, "ISO-8859-1");
            vciInfo.setPcbVersion(pcbVersion);
            offset += len;

            if (!fieldFits(vciInfoBytes, offset, limit)) {
                return vciInfo;
            }
            len = vciInfoBytes[offset] & 0xFF;
            offset += 1;
            String pcbVersionSuffix = new String(vciInfoBytes, offset, len, "ISO-8859-1");
            vciInfo.setPcbVersionSuffix(pcbVersionSuffix);
            offset += len;

            if (!fieldFits(vciInfoBytes, offset, limit)) {
                return vciInfo;
            }
            len = vciInfoBytes[offset] & 0xFF;
            offset += 1;
            String sdkVersion = new String(vciInfoBytes, offset, len, "ISO-8859-1");
            vciInfo.setSdkVersion(sdkVersion);
            offset += len;

            if (!fieldFits(vciInfoBytes, offset, limit)) {
                return vciInfo;
            }
            len = vciInfoBytes[offset] & 0xFF;
            offset += 1;
            String appVersion = new String(vciInfoBytes, offset, len, "ISO-8859-1");
            vciInfo.setAppVersion(appVersion);
            offset += len;

            if (!fieldFits(vciInfoBytes, offset, limit)) {
                return vciInfo;
            }
            len = vciInfoBytes[offset] & 0xFF;
            offset += 1;
            String appVersionSuffix = new String(vciInfoBytes, offset, len, "ISO-8859-1");
            vciInfo.setAppVersionSuffix(appVersionSuffix);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return vciInfo;
    }

    /**
     * The length byte must lie before limit and its payload must end by limit: at limit 10 and
     * offset 7 the length may be at most 2, covering bytes 8 and 9. offset < limit is tested
     * before bytes[offset] is read.
     */
    private static boolean fieldFits(byte[] bytes, int offset, int limit) {
        return offset >= 0 && offset < limit && (bytes[offset] & 0xFF) <= limit - offset - 1;
    }

    public static byte[] readFileBytes(String file_path, String fileName) {
        int filelength;
        byte[] filecontent = null;
        FileInputStream in;
        File file;
        try {
            if (fileName == null || fileName.equals("")) {
                file = new File(file_path);
            } else {
                file = new File(file_path + "/" + fileName);
            }
            // isFile is false for directories too, so a missing path and a directory both yield
            // null.
            if (!file.isFile() || !file.exists()) {
                System.out.println("找不到指定的文件");
            } else {
                try {
                    in = new FileInputStream(file);
                    filelength = in.available();
                    filecontent = new byte[filelength];
                    in.read(filecontent);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return filecontent;
    }

    /**
     * Creates or overwrites path; it returns true or throws, with the cause wrapped in a plain
     * Exception.
     */
    public static boolean writeFileBytes(byte[] bytes, String path) throws Exception {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(bytes, 0, bytes.length);
            out.close();
            return true;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

}
