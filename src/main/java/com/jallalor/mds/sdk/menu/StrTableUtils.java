/*
 * Loads tab-separated string tables into maps keyed by ID, decrypting through a temporary file
 * when asked, and looks up text in them for the language held in the static language field.
 * loadStrTable chooses and, if needed, decrypts the file, readStrTableFile parses its lines, and
 * translate and getTable read the resulting maps.
 */
package com.jallalor.mds.sdk.menu;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class StrTableUtils {
    /**
     * Shared static setting read by translate: zh_CN selects the Chinese column, en_US the English
     * one, and any other value returns the key itself.
     */
    public static String language = "zh_CN";

    /**
     * Never returns null: a null key or map gives an empty table, and an unknown key gives a new
     * table that carries only that ID and is not stored in the map.
     */
    public static StrTable getTable(Map<String, StrTable> stringTables, String str) {
        if (str == null) return new StrTable();
        if (stringTables == null) return new StrTable();
        StrTable strTable = stringTables.get(str);
        if (strTable == null) {
            strTable = new StrTable();
            strTable.setId(str);
        }
        return strTable;
    }

    // 读取文件内容,直接到内存中来取了
    private static Map<String, StrTable> readStrTableFile(File file) {
        Map<String, StrTable> stringTables = new HashMap<>();
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");// 考虑到编码格式
            BufferedReader bufferedReader = new BufferedReader(isr);
            String lineTxt;
            boolean first = true;
            // A line needs at least three tab-separated fields (ID, Chinese text, English text).
            // Extra fields are ignored, shorter lines are skipped, and a repeated ID keeps its
            // last line.
            while ((lineTxt = bufferedReader.readLine()) != null) {
                if (first) {
                    // 去掉第一行的UTF-8 BOM
                    byte[] buf = lineTxt.getBytes();
                    if (buf.length > 3) {
                        if ((buf[0] == (byte) 0xef) && (buf[1] == (byte) 0xbb) && (buf[2] == (byte) 0xbf)) {
                            lineTxt = lineTxt.substring(1);
                        }
                    }
                    first = false;
                }
                StrTable strTable = new StrTable();
                String[] array = lineTxt.split("\t");
                if (array.length < 3) continue;
                strTable.setStrChinese(array[1]);
                strTable.setStrEnglish(array[2]);
                stringTables.put(array[0], strTable);
            }
            isr.close();
            bufferedReader.close();
        } catch (Exception e) {
            // Any error is logged, and the lines read before it are still returned.
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return stringTables;
    }

    public static String translate(Map<String, StrTable> strTableMap, String s) {
        if (s == null) return "";
        if (strTableMap == null) return s;
        StrTable table = strTableMap.get(s);
        if (table == null) return s;
        if ("zh_CN".equals(language)) {
            s = table.getStrChinese();
        } else if ("en_US".equals(language)) {
            s = table.getStrEnglish();
        }
        // A missing column gives null, which is returned as is; otherwise each literal backslash-n
        // becomes a real line break.
        if (s != null) {
            s = s.replace("\\n", "\n");//将\n转成换行
        }
        return s;
    }

    /**
     * 是否解密文件
     *
     * @param encrypted 是否应该解密
     */
    public static Map<String, StrTable> loadStrTable(String path, String fileName, boolean encrypted) {
        Map<String, StrTable> strTableMap = new HashMap<>();
        File xmlFile;
        String _path = path;
        // With a fileName, path is the directory. Without one, path is the file itself and _path
        // becomes its parent, or "." when path has no separator.
        if (fileName != null && !fileName.equals("")) {
            xmlFile = new File(path, fileName);
        } else {
            int sepIndex = path.lastIndexOf(File.separator);
            _path = sepIndex >= 0 ? path.substring(0, sepIndex) : ".";
            xmlFile = new File(path);
        }
        if (!xmlFile.isFile() || !xmlFile.exists()) {
            System.out.println("找不到指定的文件");
            return strTableMap;
        }

        // Plain reading is used when encryption is off or when AesUtil.isNotUnrpName returns false
        // for the file name; otherwise the data is decrypted and parsed through a temporary file.
        if (!encrypted || !AesUtil.isNotUnrpName(xmlFile.getName())) {
            strTableMap = readStrTableFile(xmlFile);
        } else {
            try {
                byte[] srcDatas = FileReader.readBytes(path, fileName);
                String decryptData = AesUtil.decryptAes(srcDatas, AppConfig.aesIv);

                if (decryptData == null) return strTableMap;
                // The decrypted text is written as StrTable.tmp in _path, parsed with the same
                // line reader, and then deleted; if the write fails, an empty map is returned.
                String tmpFileName = "StrTable.tmp";
                if (FileReader.writeText(decryptData, tmpFileName, _path)) { //tmpFileName写成功，则读取内容
                    File destFile = new File(_path, tmpFileName);
                    strTableMap = readStrTableFile(destFile);
                    //读取完后，删除tmp文件
                    destFile.delete();
                }
            } catch (Exception e) {
                // Decryption and I/O errors are logged and give an empty map.
                System.out.println("StrTable.txt 文件加密失败");
                e.printStackTrace();
            }
        }
        return strTableMap;
    }
}
