/*
 * Drives the sender side one reply at a time. start reads the whole file into memory and sends
 * block 0. Each call to onReceiveData advances the step and sends the next packet through send,
 * which remembers the packet so a NAK can repeat it. The listener gets every packet, a progress
 * report after each acknowledged body block, and finally onSuccess or onFailed; stopped then makes
 * later replies be ignored. start, stop and onReceiveData are synchronized on the instance.
 */
package com.jallalor.mds.sdk.ymodem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends one file by YModem to a receiver that has already asked for it with 'C'. The caller hands
 * every reply of the receiver to onReceiveData and sends what the listener gets in onSendData.
 * Steps: 0 hello (not started), 1 file name (block 0), 2 file body (1024-byte blocks), 3 EOT,
 * 4 end (empty block 0). currentStep and moduleType both hold the step.
 */
public class YModemTransfer {
    private static final int STEP_HELLO = 0;
    private static final int STEP_FILE_NAME = 1;
    private static final int STEP_FILE_BODY = 2;
    private static final int STEP_EOT = 3;
    private static final int STEP_END = 4;

    /**
     * SOH heads a block with 128 data bytes and STX a block with 1024. PAD fills out a short last
     * body block.
     */
    private static final byte SOH = 0x01;
    private static final byte STX = 0x02;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;
    private static final byte ST_C = 'C';
    private static final byte PAD = 0x1A;
    private static final int BLOCK_SIZE = 1024;
    /**
     * resend increments the count before comparing it, so retries 1 to 10 resend and the eleventh
     * NAK or repeated request fails the transfer.
     */
    private static final int MAX_RETRIES = 10;

    /**
     * Static, so every instance reads and writes the same step, and onReceiveData switches on this
     * shared value. volatile lets other threads read it without holding the lock.
     */
    public static volatile int currentStep = STEP_HELLO;
    public static volatile int moduleType = STEP_HELLO;

    private final String filePath;
    private final String fileName;
    private final String fileSize;
    private final YModemListener listener;

    private byte[] fileData;
    /**
     * The last packet handed to the listener. resend repeats it byte for byte.
     */
    private byte[] lastPacket;
    /**
     * The number of body blocks sent so far. It also equals the block number of the last one sent,
     * because it is incremented before that packet is built.
     */
    private int blockIndex;
    private int totalBlocks;
    private int retries;
    private boolean stopped;
    /**
     * Set when a lone ACK answers block 0, so that a later reply starting with 'C' moves on to the
     * body.
     */
    private boolean nameAcked;

    private YModemTransfer(Builder builder) {
        filePath = builder.filePath;
        // A null or empty fileName falls back to the last part of filePath. filePath must then be
        // non-null, because new File(null) throws NullPointerException.
        String name = builder.fileName == null || builder.fileName.isEmpty()
                ? new File(builder.filePath).getName() : builder.fileName;
        // targetDir is prepended as it is, with no separator added: targetDir "fw/" and name
        // "a.bin" give "fw/a.bin".
        fileName = builder.targetDir == null ? name : builder.targetDir + name;
        fileSize = builder.fileSize;
        listener = builder.listener;
    }

    private static void setStep(int step) {
        currentStep = step;
        moduleType = step;
    }

    /** Reads the file and sends block 0 with its name and size. */
    public synchronized void start() {
        // Clears the flags so that a stopped or finished instance can run again.
        stopped = false;
        nameAcked = false;
        setStep(STEP_HELLO);
        try {
            fileData = readFile(filePath);
        } catch (IOException e) {
            // fail resets the step and reports through the listener, and nothing is sent.
            fail("read file failed: " + e.getMessage());
            return;
        }
        // Rounds up: a 2500-byte file gives (2500 + 1023) / 1024 = 3 blocks. An empty file gives 0
        // blocks, so the first body request goes straight to EOT.
        totalBlocks = (fileData.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        blockIndex = 0;
        // A non-empty fileSize is sent as given, even if it differs from the number of bytes read.
        String size = fileSize == null || fileSize.isEmpty() ? String.valueOf(fileData.length) : fileSize;
        // The name, a zero byte, the size and another zero byte, encoded with the platform default
        // charset. The result must fit block 0's 128 data bytes, or System.arraycopy in packet
        // throws.
        byte[] info = (fileName + '\0' + size + '\0').getBytes();
        // The step is set before the packet goes out, so the reply to it is handled as a file-name
        // reply.
        setStep(STEP_FILE_NAME);
        send(packet(SOH, 0, info, 0, info.length, (byte) 0));
    }

    public synchronized void stop() {
        // Later replies are ignored, and unlike fail this does not notify the listener.
        stopped = true;
        setStep(STEP_HELLO);
    }

    public void receiveData(byte[] data) {
        onReceiveData(data);
    }

    public synchronized void onReceiveData(byte[] data) {
        // Ignores replies that arrive after stop, success or failure, as well as null or empty
        // input.
        if (stopped || data == null || data.length == 0) {
            return;
        }
        // A CAN in the first byte aborts at any step, and this is checked before the step.
        if (data[0] == CAN) {
            fail("cancelled by receiver");
            return;
        }
        switch (currentStep) {
            case STEP_FILE_NAME:
                // A lone ACK only records that block 0 was taken. The body starts once a 'C'
                // follows.
                if (data.length == 1 && data[0] == ACK) {
                    nameAcked = true;
                } else if ((data.length == 2 && data[0] == ACK && data[1] == ST_C) || (nameAcked && data[0] == ST_C)) {
                    setStep(STEP_FILE_BODY);
                    sendNextBlock();
                } else if (data[0] == ST_C || data[0] == NAK) {
                    resend();
                }
                break;
            case STEP_FILE_BODY:
                if (data[0] == ACK) {
                    // Reports the blocks sent and now acknowledged. After the ACK of block 3 of 3
                    // this reports 3 of 3, and sendNextBlock then sends EOT.
                    listener.onProgress(blockIndex, totalBlocks);
                    sendNextBlock();
                } else if (data[0] == NAK) {
                    resend();
                }
                break;
            case STEP_EOT:
                if (data[0] == ACK) {
                    setStep(STEP_END);
                    // Once EOT is acknowledged, an empty block 0 whose 128 data bytes are all zero
                    // ends the batch.
                    send(packet(SOH, 0, new byte[0], 0, 0, (byte) 0));
                } else if (data[0] == NAK) {
                    // Repeats lastPacket, which at this step is the lone EOT byte.
                    resend();
                }
                break;
            case STEP_END:
                if (data[0] == ACK) {
                    // stopped is set before onSuccess, so replies that arrive later do nothing.
                    stopped = true;
                    setStep(STEP_HELLO);
                    listener.onSuccess();
                } else if (data[0] == NAK) {
                    resend();
                }
                break;
            // Apart from CAN, which is handled above, replies at STEP_HELLO do nothing.
            default:
                break;
        }
    }

    private void sendNextBlock() {
        // Each new block starts a fresh retry count.
        retries = 0;
        // Once every block has been sent, a single EOT byte goes out instead of another block.
        if (blockIndex >= totalBlocks) {
            setStep(STEP_EOT);
            send(new byte[]{EOT});
            return;
        }
        int offset = blockIndex * BLOCK_SIZE;
        // The last block may be short. For 2500 bytes, block 3 starts at offset 2048 and takes 452
        // bytes, and packet pads the remaining 572 with PAD.
        int length = Math.min(BLOCK_SIZE, fileData.length - offset);
        // Incremented first, so body blocks are numbered from 1, leaving 0 for the name block.
        blockIndex++;
        send(packet(STX, blockIndex, fileData, offset, length, PAD));
    }

    private void resend() {
        if (++retries > MAX_RETRIES) {
            fail("too many retries at step " + currentStep);
            return;
        }
        send(lastPacket);
    }

    private void send(byte[] packet) {
        // Stored before the listener is called, so resend always repeats what was last handed out.
        lastPacket = packet;
        listener.onSendData(packet);
    }

    private void fail(String error) {
        stopped = true;
        setStep(STEP_HELLO);
        listener.onFailed(error);
    }

    /** head, block number, its complement, the data padded to 128 (SOH) or 1024 (STX) bytes, CRC. */
    private static byte[] packet(byte head, int number, byte[] data, int offset, int length, byte pad) {
        // Any head other than SOH gets 1024 data bytes, so a packet is 133 or 1029 bytes long.
        int size = head == SOH ? 128 : BLOCK_SIZE;
        byte[] packet = new byte[size + 5];
        packet[0] = head;
        // Only the low 8 bits of number are stored, so block 256 is numbered 0. For block 1 the
        // pair is 0x01 and 0xFE.
        packet[1] = (byte) number;
        packet[2] = (byte) ~number;
        System.arraycopy(data, offset, packet, 3, length);
        // An empty block 0 with length 0 becomes 128 zero bytes, because its pad is 0.
        for (int i = 3 + length; i < 3 + size; i++) {
            packet[i] = pad;
        }
        // The CRC covers only the data area, not the head or the two number bytes.
        int crc = crc16(packet, 3, size);
        // The high byte goes first.
        packet[size + 3] = (byte) (crc >> 8);
        packet[size + 4] = (byte) crc;
        return packet;
    }

    /** CRC-16/XMODEM (polynomial 0x1021, initial 0). */
    private static int crc16(byte[] data, int offset, int length) {
        // For the nine ASCII bytes 123456789 this returns 0x31C3.
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            // & 0xFF undoes the sign extension of negative bytes before the shift.
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                // Bits above 16 build up in the int but never affect the bit 15 test, and the
                // final mask drops them.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The array is sized from file.length() cast to int and filled until full. If the stream
        // ends early, the rest of the array stays zero.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            // Closing in finally keeps a read error from leaving the stream open.
            in.close();
        }
        return data;
    }

    /**
     * The listener must be set before build, because every packet and result goes to it without a
     * null check.
     */
    public static class Builder {
        private String filePath;
        private String fileName;
        private String fileSize;
        private String targetDir;
        private YModemListener listener;

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileSize(String fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setListener(YModemListener listener) {
            this.listener = listener;
            return this;
        }

        public YModemTransfer build() {
            return new YModemTransfer(this);
        }
    }

    /**
     * Adds nothing to Builder. Its setters return Builder, so a chain continues as a Builder.
     */
    public static class YModemTransferBuilder extends Builder {
    }
}
