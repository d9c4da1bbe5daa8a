/*
 * Turns firmware image files into byte arrays: readFirmware picks a reader from the path's suffix,
 * or from the mode string when no suffix matches. Motorola S-record text is read in several ways:
 * as a plain join of data fields, by extracting hex-specified address regions, or in segment-aware
 * forms that can prefix a header of big-endian ints (segment count, then start and length per
 * segment). Intel HEX text is read directly or after an .FP file is decrypted in 8-byte blocks,
 * and its data fields are also copied to a temp file. The big-endian helpers intToBytes, readInt,
 * subBytes and concatBytes are shared by these readers.
 */
package com.jallalor.mds.sdk.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FirmwareFileUtil {

    // Decrypts one 8-byte block with 32 TEA rounds.
    private static byte[] xteaDecrypt(byte[] block) {
        byte[] result = new byte[8];
        // Reads the block as two big-endian ints. Callers pass full 8-byte blocks, since a null
        // from subBytes would throw here.
        int left = readInt(subBytes(block, 0, 4), 0);
        int right = readInt(subBytes(block, 4, 4), 0);
        int sum = -957401312;
        int rounds = 32;
        // The do-while runs 32 times while rounds counts down from 32 to 1. Each round first
        // updates right from left and sum, then computes left's delta from the new right and the
        // same sum, and only then steps sum before applying that delta. All int arithmetic wraps
        // on overflow, and the result depends on that 32-bit wrap.
        do {
            right -= (left + sum) ^ ((left >>> 5) - 1513690412) ^ (left * 16 + 297027844);
            int leftDelta = (right + sum) ^ ((right >>> 5) - 618472525) ^ (right * 16 - 1797622495);
            sum += 1640531527;
            left -= leftDelta;
        } while (--rounds > 0);

        byte[] leftBytes = intToBytes(left);
        byte[] rightBytes = intToBytes(right);
        System.arraycopy(leftBytes, 0, result, 0, 4);
        System.arraycopy(rightBytes, 0, result, 4, 4);
        new String(result);
        return result;
    }

    /**
     * Each byte is masked to 0-255 and left-padded to two uppercase digits, e.g. {0x0A, (byte)
     * 0xFF} gives "0AFF". Null or empty input gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int index = 0; index < bytes.length; ++index) {
                String hex = Integer.toHexString(bytes[index] & 255).toUpperCase();
                if (hex.length() < 2) {
                    builder.append(0);
                }

                builder.append(hex);
                builder.append("");
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Big-endian read of four bytes from offset, e.g. {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
     * Masking with 255 stops negative bytes from sign-extending into the higher bits, and offset +
     * 3 must lie inside the array.
     */
    public static int readInt(byte[] bytes, int offset) {
        return bytes[offset + 3] & 255 | (bytes[offset + 2] & 255) << 8 | (bytes[offset + 1] & 255) << 16 | (bytes[offset] & 255) << 24;
    }

    /**
     * Copies length bytes from start, or returns null when source is null, start is negative,
     * length is not positive or the range passes the end. For example, a 12-byte array with start
     * 8 and length 8 gives null, which is how readEncryptedFile finds its last block.
     */
    public static byte[] subBytes(byte[] source, int start, int length) {
        if (source == null) {
            return null;
        } else if (start > source.length) {
            return null;
        } else if (start + length > source.length) {
            return null;
        } else if (start < 0) {
            return null;
        } else if (length <= 0) {
            return null;
        } else {
            byte[] result = new byte[length];

            for (int index = 0; index < length; ++index) {
                result[index] = source[index + start];
            }

            return result;
        }
    }

    /**
     * DataOutputStream.writeLong writes 8 big-endian bytes, so bytes 4 to 7 hold the low 32 bits
     * that readNotSumFile keeps.
     */
    public static byte[] longToBytes(long value) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        dataStream.writeLong(value);
        return stream.toByteArray();
    }

    /**
     * A null first returns second itself, uncopied, which lets the header loops start from null. A
     * non-null first with a null second throws NullPointerException.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        if (first == null) {
            return second;
        } else {
            byte[] result = new byte[first.length + second.length];
            System.arraycopy(first, 0, result, 0, first.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }
    }

    /**
     * Suffixes are tested case-insensitively and before mode, in the order BIN, HEX, FP, with no
     * dot required, so "image.xbin" also counts as BIN. Only when none matches is mode read: empty
     * or "0" selects readSrecFile, NOTSUM, HALFDATA and ASCII (in any case) select their readers,
     * and any other text is handed to readSrecWithSkips as a region spec.
     */
    public static byte[] readFirmware(String path, String mode) throws IOException {
        if (path.toUpperCase().endsWith("BIN")) {
            return readBinWithHeader(path);
        } else if (path.toUpperCase().endsWith("HEX")) {
            return readIntelHexFile(path, (byte[]) null);
        } else if (path.toUpperCase().endsWith("FP")) {
            return readEncryptedFile(path);
        } else if (!mode.equals("") && !mode.equals("0")) {
            if ("NOTSUM".equalsIgnoreCase(mode)) {
                return readNotSumFile(path);
            } else if ("HALFDATA".equalsIgnoreCase(mode)) {
                return readHalfDataFile(path);
            } else {
                return "ASCII".equalsIgnoreCase(mode) ? readRawFile(path) : readSrecWithSkips(path, mode);
            }
        } else {
            return readSrecFile(path);
        }
    }

    // Header: segment count, then (address, length) per segment, followed by the data.
    private static byte[] readBinWithHeader(String path) throws IOException {
        // The whole file becomes one segment at address 0, so a 100-byte file yields 00000001
        // 00000000 00000064 followed by the 100 data bytes. A missing path throws
        // FileNotFoundException here instead of returning null.
        List segments = new ArrayList();
        FileInputStream input = new FileInputStream(path);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        while (true) {
            int read = input.read(buffer);
            if (read == -1) {
                break;
            }
            output.write(buffer, 0, read);
        }

        byte[] data = output.toByteArray();
        input.close();
        output.close();
        segments.add(intToBytes(0));
        segments.add(intToBytes(data.length));
        byte[] header = null;

        for (int index = 0; index < segments.size(); ++index) {
            header = concatBytes(header, (byte[]) segments.get(index));
        }

        return concatBytes(concatBytes(intToBytes(segments.size() / 2), header), data);
    }

    /**
     * Returns the file's bytes unchanged with no parsing, or null for a path that does not exist.
     */
    public static byte[] readRawFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream input = new FileInputStream(file);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        while (true) {
            int read = input.read(buffer);
            if (read == -1) {
                break;
            }
            output.write(buffer, 0, read);
        }

        byte[] data = output.toByteArray();
        input.close();
        output.close();
        return data;
    }

    // Decrypts the file in 8-byte blocks and parses the result as Intel HEX.
    public static byte[] readEncryptedFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream input = new FileInputStream(file);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        while (true) {
            int read = input.read(buffer);
            if (read == -1) {
                break;
            }
            output.write(buffer, 0, read);
        }

        byte[] encrypted = output.toByteArray();
        input.close();
        output.reset();

        int blockIndex = 0;
        while (true) {
            // The loop ends at the first block that would run past the end, so bytes beyond the
            // last multiple of 8 are dropped; a 20-byte file gives two decrypted blocks. The
            // plaintext is then parsed as Intel HEX through readIntelHexFile's content branch.
            byte[] block = subBytes(encrypted, blockIndex * 8, 8);
            if (block == null) {
                byte[] decrypted = output.toByteArray();
                output.close();
                return readIntelHexFile(null, decrypted);
            }
            output.write(xteaDecrypt(block), 0, 8);
            blockIndex++;
        }
    }

    // regionSpec holds hex values: region count, then start address and length per region.
    public static byte[] readSrecWithSkips(String path, String regionSpec) throws IOException {
        // Whitespace is removed before splitting, so "1, 8000, 20" gives one region of 0x20 bytes
        // starting at 0x8000. A count larger than the number of pairs supplied throws
        // ArrayIndexOutOfBoundsException in the region loop.
        String[] regions = stripWhitespace(regionSpec).split(",");
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        boolean firstRecord = true;
        int byteCount = 0;

        while (true) {
            String line = reader.readLine();
            if (line == null) {
                byte[] result = output.toByteArray();
                output.close();
                return result;
            }

            if (!line.equals("") && line.length() >= 2) {
                if (!line.substring(0, 1).toUpperCase().equals("S")) {
                    return null;
                }

                String recordType = line.substring(0, 2).toUpperCase();
                // S0, S5 and S7-S9 records carry no payload here and are skipped. S4 and S6 fall
                // through to the continue below.
                if (!recordType.equals("S0") && !recordType.equals("S5") && !recordType.equals("S7") && !recordType.equals("S8") && !recordType.equals("S9")) {
                    int addressLength;
                    if (recordType.equals("S1")) {
                        addressLength = 4;
                    } else if (recordType.equals("S2")) {
                        addressLength = 6;
                    } else {
                        if (!recordType.equals("S3")) {
                            continue;
                        }

                        addressLength = 8;
                    }

                    // The count byte covers address, data and checksum, so an S1 line with count
                    // 0x13 has 19 - 2 - 1 = 16 data bytes. addressLength is measured in hex
                    // characters, hence the division by 2.
                    int dataLength = Integer.parseInt(line.substring(2, 4), 16) - addressLength / 2 - 1;
                    int address = Integer.parseInt(line.substring(4, addressLength + 4), 16);
                    byteCount += dataLength;
                    // All regions are extracted in one pass started by the first data record.
                    // Later data records only add to byteCount, so every output byte is written
                    // inside this block.
                    if (firstRecord) {
                        int regionCount = Integer.parseInt(regions[0], 16);

                        // Each region's start is searched only forward from the current line, so
                        // regions must be listed in the order they occur in the file. A start that
                        // is never found returns null.
                        for (int regionIndex = 0; regionIndex < regionCount; ++regionIndex) {
                            int offset = regionIndex * 2;
                            int regionStart = Integer.parseInt(regions[offset + 1], 16);
                            int regionLength = Integer.parseInt(regions[offset + 2], 16);
                            if (address != regionStart) {
                                // Skip records until the region's start address is reached.
                                while (true) {
                                    line = reader.readLine();
                                    if (line == null) {
                                        break;
                                    }

                                    if (!line.equals("")) {
                                        String type = line.substring(0, 2).toUpperCase();
                                        if (!type.equals("S0") && !type.equals("S5") && !type.equals("S7") && !type.equals("S8") && !type.equals("S9")) {
                                            if (type.equals("S1")) {
                                                addressLength = 4;
                                            } else if (type.equals("S2")) {
                                                addressLength = 6;
                                            } else if (type.equals("S3")) {
                                                addressLength = 8;
                                            }

                                            dataLength = Integer.parseInt(line.substring(2, 4), 16) - addressLength / 2 - 1;
                                            address = Integer.parseInt(line.substring(4, addressLength + 4), 16);
                                            // byteCount restarts at this record's data length,
                                            // dropping the bytes counted for the records skipped
                                            // before the region.
                                            if (address == regionStart) {
                                                byteCount = dataLength;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (address != regionStart) {
                                return null;
                            }

                            // Copy record data until the region length is covered.
                            while (true) {
                                if (byteCount >= regionLength) {
                                    // The excess, byteCount - regionLength, is cut from this
                                    // record's end. For example, region length 0x18 over two
                                    // 16-byte records reaches byteCount 32 with an excess of 8, so
                                    // 8 bytes of the second record are written. Resetting
                                    // byteCount to 0 readies the next region.
                                    output.write(ConfigStore.hexToBytes(line.substring(addressLength + 4, (dataLength - (byteCount - regionLength)) * 2 + 2 + 2 + addressLength)));
                                    byteCount = 0;
                                    break;
                                }

                                int lineLength = line.length();
                                int dataEnd = dataLength * 2 + 2 + 2 + addressLength;
                                // A line shorter than its declared data field makes the whole read
                                // return null.
                                if (lineLength < dataEnd) {
                                    return null;
                                }

                                output.write(ConfigStore.hexToBytes(line.substring(addressLength + 4, dataEnd)));
                                line = reader.readLine();
                                if (line == null) {
                                    break;
                                }

                                if (!line.equals("")) {
                                    String type = line.substring(0, 2).toUpperCase();
                                    if (!type.equals("S0") && !type.equals("S5") && !type.equals("S7") && !type.equals("S8") && !type.equals("S9")) {
                                        if (type.equals("S1")) {
                                            addressLength = 4;
                                        } else if (type.equals("S2")) {
                                            addressLength = 6;
                                        } else if (type.equals("S3")) {
                                            addressLength = 8;
                                        }

                                        dataLength = Integer.parseInt(line.substring(2, 4), 16) - addressLength / 2 - 1;
                                        address = Integer.parseInt(line.substring(4, addressLength + 4), 16);
                                        byteCount += dataLength;
                                    }
                                }
                            }
                        }

                        firstRecord = false;
                    }
                }
            }
        }
    }

    /**
     * Works like readNotSumFile, but each record advances the address by half its data length, so
     * a 16-byte record at 0x1000 expects the next at 0x1008; segment lengths are doubled back to
     * bytes in the header. The data are returned even without a termination record, with a header
     * only if some segment was closed.
     */
    public static byte[] readHalfDataFile(String path) throws IOException {
        List segments = new ArrayList();
        Map segmentMap = new HashMap();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int nextAddress = 0;
        int address = 0;
        int segmentLength = 0;
        int dataLength = 0;

        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            if (line.equals("") || line.length() < 2) {
                continue;
            }
            if (!line.substring(0, 1).toUpperCase().equals("S")) {
                return null;
            }

            String recordType = line.substring(0, 2).toUpperCase();
            if (recordType.equals("S0")) {
                continue;
            }

            int addressLength;
            if (recordType.equals("S1")) {
                addressLength = 4;
            } else if (recordType.equals("S2")) {
                addressLength = 6;
            } else if (recordType.equals("S3")) {
                addressLength = 8;
            } else {
                addressLength = 0;
            }

            if (addressLength != 0) {
                dataLength = Integer.parseInt(line.substring(2, 4), 16) - addressLength / 2 - 1;
                address = Integer.parseInt(line.substring(4, addressLength + 4), 16);
            }

            // An address gap closes the current segment.
            if (nextAddress != 0 && nextAddress != address) {
                // For example, 16-byte S2 records at 0x1000 and 0x1008 give segmentLength 16 and
                // nextAddress 0x1010. A closing S8 keeps address 0x1008, so this branch fires with
                // start 0x1010 - 16 = 0x1000 and 32 bytes, producing the header 00000001 00001000
                // 00000020.
                int segmentStart = nextAddress - segmentLength;
                String startKey = "" + segmentStart;
                int segmentBytes = segmentLength * 2;
                segmentMap.put(startKey, "" + segmentBytes);
                segments.add(intToBytes(segmentStart));
                segments.add(intToBytes(segmentBytes));
                segmentLength = 0;
            }

            int halfLength = dataLength / 2;
            segmentLength += halfLength;
            nextAddress = halfLength + address;
            // The type test comes after the length update, so a termination record first closes
            // the last segment through the gap check and then ends the loop without writing any
            // data.
            if (!recordType.equals("S1") && !recordType.equals("S2") && !recordType.equals("S3")) {
                break;
            }

            output.write(ConfigStore.hexToBytes(line.substring(addressLength + 4, dataLength * 2 + 2 + 2 + addressLength)));
        }

        byte[] data = output.toByteArray();
        output.close();
        if (segments.size() != 0) {
            byte[] header = null;

            for (int index = 0; index < segments.size(); ++index) {
                header = concatBytes(header, (byte[]) segments.get(index));
            }

            data = concatBytes(concatBytes(intToBytes(segments.size() / 2), header), data);
        }

        return data;
    }

    // Parses Intel HEX data records and also dumps their hex text to Text1.txt in the app's temporary directory.
    public static byte[] readIntelHexFile(String path, byte[] content) throws IOException {
        // FileOutputStream opens without append, so the dump is overwritten on every call,
        // including calls that parse decrypted content from readEncryptedFile.
        File dumpFile = new File(System.getProperty("java.io.tmpdir") + File.separator + "Text1.txt");
        if (!dumpFile.exists()) {
            dumpFile.createNewFile();
        }

        FileOutputStream dumpStream = new FileOutputStream(dumpFile);
        BufferedReader reader;
        // path wins when both are given, and content is used only when path is null. A missing
        // file or null content returns null.
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        } else {
            if (content == null) {
                return null;
            }

            ByteArrayInputStream contentStream = new ByteArrayInputStream(content);
            reader = new BufferedReader(new InputStreamReader(contentStream));
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                byte[] result = output.toByteArray();
                output.close();
                dumpStream.close();
                return result;
            }
            if (line.length() < 9 || line.equals("")) {
                continue;
            }
            if (!line.substring(0, 1).toUpperCase().equals(":")) {
                return null;
            }

            // The count is in data bytes, so the data hex runs from character 9 to 9 + 2 * count;
            // a count of 10 hex means 16 bytes at characters 9 to 41.
            int byteLength = Integer.parseInt(line.substring(1, 3), 16);
            String recordType = line.substring(7, 9);
            // The chained test holds only for type 00, so only data records are kept. The address
            // field and extended-address records are ignored, and data are joined in file order.
            if (!recordType.equals("01") && !recordType.equals("02") && !recordType.equals("03") && !recordType.equals("04") && !recordType.equals("05")
                    && recordType.equals("00")) {
                String dataHex = line.substring(9, byteLength * 2 + 9);
                dumpStream.write(dataHex.getBytes());
                dumpStream.write("\r\n".getBytes(), 0, 2);
                output.write(ConfigStore.hexToBytes(dataHex));
            }
        }
    }

    /**
     * Joins the data fields of S1-S3 records in file order with no header. Addresses are not used,
     * so gaps between records disappear.
     */
    public static byte[] readSrecFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        while (true) {
            String line = reader.readLine();
            if (line == null) {
                byte[] result = output.toByteArray();
                output.close();
                return result;
            }
            if (line.equals("") || line.length() < 2) {
                continue;
            }
            if (!line.substring(0, 1).toUpperCase().equals("S")) {
                return null;
            }

            String recordType = line.substring(0, 2).toUpperCase();
            if (!recordType.equals("S0") && !recordType.equals("S5") && !recordType.equals("S7") && !recordType.equals("S8") && !recordType.equals("S9")) {
                int addressLength;
                if (recordType.equals("S1")) {
                    addressLength = 4;
                } else if (recordType.equals("S2")) {
                    addressLength = 6;
                } else {
                    if (!recordType.equals("S3")) {
                        continue;
                    }

                    addressLength = 8;
                }

                int dataLength = Integer.parseInt(line.substring(2, 4), 16) - addressLength / 2 - 1;
                int dataStart = addressLength + 4;
                // Its only effect is a NumberFormatException when the address field is not hex;
                // the parsed value is discarded.
                Long.parseLong(line.substring(4, dataStart).trim(), 16);
                // Data starts after S, the type, the count and the address, which is addressLength
                // + 4 characters. For example, an S3 count of 0x15 gives 21 - 4 - 1 = 16 bytes at
                // characters 12 to 44.
                output.write(ConfigStore.hexToBytes(line.substring(dataStart, dataLength * 2 + 2 + 2 + addressLength)));
            }
        }
    }

    // Returns null unless the file ends with a non-data record.
    public static byte[] readNotSumFile(String path) throws IOException {
        // Builds the same segment header as readHalfDataFile but with full data lengths. The
        // result is also null when no segment was closed.
        List segments = new ArrayList();
        Map segmentMap = new HashMap();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // nextAddress 0 marks that no record has been read yet. Parsing as long accepts S3
        // addresses above 0x7FFFFFFF, which Integer.parseInt would reject.
        long nextAddress = 0L;
        long address = 0L;
        int segmentLength = 0;
        int dataLength = 0;
        boolean terminated;

        while (true) {
            String line = reader.readLine();
            if (line == null) {
                terminated = false;
                break;
            }
            if (line.equals("") || line.length() < 2) {
                continue;
            }
            if (!line.substring(0, 1).toUpperCase().equals("S")) {
                return null;
            }

            String recordType = line.substring(0, 2).toUpperCase();
            if (recordType.equals("S0")) {
                continue;
            }

            int addressLength;
            if (recordType.equals("S1")) {
                addressLength = 4;
            } else if (recordType.equals("S2")) {
                addressLength = 6;
            } else if (recordType.equals("S3")) {
                addressLength = 8;
            } else {
                addressLength = 0;
            }

            if (addressLength != 0) {
                dataLength = Integer.parseInt(line.substring(2, 4), 16) - addressLength / 2 - 1;
                address = Long.parseLong(line.substring(4, addressLength + 4), 16);
            }

            // An address gap closes the current segment.
            if (nextAddress != 0L && nextAddress != address) {
                // For example, 16-byte records at 0x100 and 0x110 followed by S9, which keeps
                // address 0x110: nextAddress 0x120 differs, so the segment starts at 0x120 - 32 =
                // 0x100 with length 32. Only the low 4 bytes of the long start are stored.
                long segmentStart = nextAddress - segmentLength;
                segmentMap.put("" + segmentStart, "" + segmentLength);
                segments.add(subBytes(longToBytes(segmentStart), 4, 4));
                segments.add(intToBytes(segmentLength));
                segmentLength = 0;
            }

            segmentLength += dataLength;
            nextAddress = address + dataLength;
            // A termination record keeps the previous address, so by the time it arrives the gap
            // check above has already closed the final segment, provided the previous record had
            // data.
            if (!recordType.equals("S1") && !recordType.equals("S2") && !recordType.equals("S3")) {
                terminated = true;
                break;
            }

            output.write(ConfigStore.hexToBytes(line.substring(addressLength + 4, dataLength * 2 + 2 + 2 + addressLength)));
        }

        byte[] data = output.toByteArray();
        output.close();
        byte[] result;
        if (segments.size() != 0) {
            byte[] header = null;

            for (int index = 0; index < segments.size(); ++index) {
                header = concatBytes(header, (byte[]) segments.get(index));
            }

            result = concatBytes(concatBytes(intToBytes(segments.size() / 2), header), data);
        } else {
            result = null;
        }

        return terminated ? result : null;
    }

    /**
     * Removes all whitespace, so " 1, 8000 ,20" followed by a newline becomes "1,8000,20"; null
     * gives an empty string.
     */
    public static String stripWhitespace(String text) {
        if (text != null) {
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            return pattern.matcher(text).replaceAll("");
        } else {
            return "";
        }
    }

    /**
     * Big-endian inverse of readInt, e.g. 32 gives {0, 0, 0, 0x20} and -1 gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24 & 255), (byte) (value >> 16 & 255), (byte) (value >> 8 & 255), (byte) (value & 255)};
    }
}
