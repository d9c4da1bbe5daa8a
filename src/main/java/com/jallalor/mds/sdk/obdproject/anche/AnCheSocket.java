/*
 * Keeps one shared TCP client connection to a configured server and writes data to it. Outgoing
 * data is either a raw string or a binary frame made of a command byte, a big-endian length, a
 * payload and a one-byte additive checksum. Every write is queued on one single-thread executor,
 * so frames go out whole and in call order. startConnect and autoConnect start a thread that opens
 * the socket, keeps it behind a weak reference and starts a ReadThread. Depending on the build
 * flavor, that reader either passes each read chunk on as it is or rebuilds length-prefixed
 * frames, then rebroadcasts the data through LocalBroadcastManager. Connection state is one int
 * field, written by the connect, send and reader threads. Each change to it is posted as a sticky
 * EventBus Message whose what field is the state code.
 */
package com.jallalor.mds.sdk.obdproject.anche;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.UploadPhotoInfo;
import com.jallalor.mds.sdk.util3.HexUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Used as a shared instance through getInstance. Send methods only queue work and return before
 * any byte is written, so their results and errors show up later on the executor thread.
 */
public class AnCheSocket {

    private static final String TAG = "";

    /**
     * Socket断开连接
     */
    public static final int ANCHE_SOCKET_DISCONNECTED = 1001;
    /**
     * Socket断已连接
     */
    public static final int ANCHE_SOCKET_CONNECTED = 1002;
    /**
     * Socket断连接失败
     */
    public static final int ANCHE_SOCKET_CONNECT_FAIL = 1003;
    /**
     * Socket断未设置
     */
    public static final int ANCHE_SOCKET_NOT_SET = 1004;

    public static final String ACTION_DATA_STREAM_REQUEST = "DATA_STREAM_REQUEST";

    public static final String ACTION_WAIT_CHECK_CAR_REQUEST = "WAIT_CHECK_CAR_REQUEST";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AnCheSocket mInstance;
    /**
     * Points at the socket from the last successful connect and stays null until then. Send tasks
     * and closeSocket read it, and each checks both the reference and its target before use.
     */
    private WeakReference<Socket> weakSocket;
    private LocalBroadcastManager mLocalBroadcastManager;
    public String serverAddress = "";
    /**
     * Port used by autoConnect when startConnect has not stored another one.
     */
    public int serverPort = 60100;

    /**
     * Set by init; ReadThread compares it on every loop pass to choose between raw chunk passing
     * and length-prefixed frame reading.
     */
    private String mBuildConfigFlavor;
    /**
     * Holds one of the ANCHE_SOCKET_* codes above, and sendConnectStateMessage posts its current
     * value.
     */
    private int connectState = ANCHE_SOCKET_DISCONNECTED;
    /**
     * Replaced by a new reader on each successful connect.
     */
    private ReadThread readThread;
    /**
     * 所有发送在同一线程上依次进行，帧之间不会交错或乱序
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /**
     * Double-checked locking: once the instance exists, the outer check returns it without taking
     * the class lock.
     */
    public static AnCheSocket getInstance() {
        if (mInstance == null) {
            synchronized (AnCheSocket.class) {
                if (mInstance == null) {
                    mInstance = new AnCheSocket();
                }
            }
        }
        return mInstance;
    }

    public void init(String buildConfigFlavor) {
        this.mBuildConfigFlavor = buildConfigFlavor;
    }

    public void setLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
        this.mLocalBroadcastManager = localBroadcastManager;
    }

    /**
     * 获取Socket的连接状态
     *
     * @return
     */
    public int getConnectState() {
        return connectState;
    }

    /**
     * An empty ip or a port of 0 posts NOT_SET and stops there. When already connected it returns
     * without storing the new address, so a new server takes effect only after a disconnect.
     * Otherwise the connect runs on its own thread, and the outcome arrives later as a CONNECTED
     * or CONNECT_FAIL EventBus message rather than as a return value.
     */
    public void startConnect(String ip, int port) {

        if (TextUtils.isEmpty(ip) || port == 0) {
            connectState = ANCHE_SOCKET_NOT_SET;
            sendConnectStateMessage();
            return;
        }
        if (connectState == ANCHE_SOCKET_CONNECTED) {
            return;
        }
        this.serverAddress = ip;
        this.serverPort = port;
        new InitSocketThread().start();
    }

    /**
     * Reconnects with the address and port stored by the last startConnect, or with the field
     * defaults if startConnect was never called.
     */
    public void autoConnect() {
        if (connectState == ANCHE_SOCKET_CONNECTED) {
            return;
        }
        new InitSocketThread().start();
    }

    /**
     * Does nothing when no socket is referenced. Closing the socket makes a read blocked in
     * ReadThread throw, so the reader leaves through its catch block, and subscribers may receive
     * DISCONNECTED twice.
     */
    public void closeSocket() {
        if (weakSocket != null && weakSocket.get() != null) {
            Socket socket = weakSocket.get();
            try {
                socket.close();
                connectState = ANCHE_SOCKET_DISCONNECTED;
                sendConnectStateMessage();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送开始检测请求
     */
    public boolean sendStartCheckMsg(String dataStreamDescriptionMsg) {
        return sendMessage(dataStreamDescriptionMsg);
    }

    /**
     * Encodes with the named charset and queues the whole array. A charset name the platform
     * rejects is logged and turns into false, the only false result in this class, since the
     * byte-array overload always reports true.
     */
    private boolean sendMessage(String msg) {
        try {
            byte[] msgBytes = msg.getBytes("");
            return sendMessage(msgBytes, msgBytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送等待检测请求
     */
    public boolean sendWanGuoWaitCheck(String strJson) {
        // Sends the JSON string as is, encoded with the platform default charset, with no frame
        // header or checksum added; the sibling WanGuo methods below do the same.
        return sendMessage(strJson.getBytes(), strJson.getBytes().length);
    }

    /**
     * 发送开始检测请求
     */
    public boolean sendWanGuoStartCheck(String strJson) {
        return sendMessage(strJson.getBytes(), strJson.getBytes().length);
    }

    /**
     * 发送报告数据
     */
    public boolean sendWanGuoReportData(String strJson) {
        return sendMessage(strJson.getBytes(), strJson.getBytes().length);
    }

    /**
     * 发送实时诊断数据流
     */
    public boolean sendRealTimeDataStreamMsg(String dataStreamRealTimeMsg) {
        return sendMessage(dataStreamRealTimeMsg);
    }

    /**
     * 发送实时诊断数据流
     */
    public boolean sendWanGuoRealTimeDataStreamMsg(String strJson) {
        return sendMessage(strJson.getBytes(), strJson.getBytes().length);
    }

    /**
     * inner1 发送错误信息
     */
    public boolean sendErrorDataMsg(String errorMsg) {
        // Builds a fixed six-byte frame: 0x04, length 0x0006, two ID bytes decoded from errorMsg,
        // then the checksum of the first five bytes. errorMsg must decode to at least two bytes.
        // Example: if it decodes to 0x0A,0x1B, the sum is 0x04+0x06+0x0A+0x1B = 0x2F, and 04 00 06
        // 0A 1B 2F is sent.
        byte[] bytes = new byte[10240];
        bytes[0] = 0x04;
        bytes[1] = (byte) 0x00;//长度
        bytes[2] = (byte) 0x06;//长度
        byte[] cmd = HexUtils.hexStringToBytes(errorMsg);

        bytes[3] = cmd[0];
        bytes[4] = cmd[1];
        // The checksum keeps only the low 8 bits of the sum of all preceding bytes; every frame
        // builder below uses the same rule.
        bytes[5] = (byte) (getByteArraysCheckSum(bytes, 5) & 0xFF);
        return sendMessage(bytes, 6);
    }

    /**
     * inner1 发送激活信息
     */
    public boolean sendActivateMsg(String activateMsg) {
        return sendMessage(activateMsg);
    }

    /**
     * inner1 发送验证序列号返回数据
     */
    public boolean sendCheckResponseMsg(String checkResponseMsg) {
        return sendMessage(checkResponseMsg);
    }

    /**
     * inner1 发送重置命令
     */
    public boolean sendResetFrames() {
        return sendMessage(new byte[0], 6);
    }

    /**
     * inner1 发送请求所有数据流命令
     */
    public boolean requestVehicleDatas() {
        return sendMessage(new byte[0], 5);
    }

    /**
     * inner1 发送请求帧命令
     */
    public boolean sendRequestFrames() {
        return sendMessage(new byte[0], 5);
    }

    public boolean sendDataStreamStartFrames() {
        return sendMessage(new byte[0], 5);
    }

    public boolean sendDataStreamFinishFrames() {
        return sendMessage(new byte[0], 5);
    }


    /**
     * inner1 发送多条数据流命令
     */
    public boolean sendDataStreams(List<DataStreamInfo> list) {
        // Frame: 0x06, two length bytes, then for each entry two ID bytes, one value-length byte
        // and the value bytes, then a checksum. The length counts the header, checksum and every
        // entry. Example with one value "12": ID at 3–4, length 2 at 5, value at 6–7, checksum at
        // 8, lengthTmp = 4 + (2+3) = 9, so nine bytes are sent. Only the low byte of each value
        // length is stored, and the whole frame must fit in the 10240-byte buffer.
        int allLength = 10240;
        byte[] bytes = new byte[allLength];
        int index = 3;//指向第一条数据流ID
        int lengthTmp = 3;
        bytes[0] = 0x06;

        lengthTmp++;//加上校验位

        for (DataStreamInfo info : list) {
            byte[] cmd = HexUtils.hexStringToBytes(info.getShowNum());
            bytes[index] = cmd[0];

            index++;//指向ID低位
            bytes[index] = cmd[1];

            index++;//指向数据长度
            byte[] strBytes = info.getStrValue().getBytes();

            bytes[index] = (byte) (strBytes.length & 0xFF);
            lengthTmp += (strBytes.length + 3);
            for (int i = 0; i < strBytes.length; i++) {
                index++;
                bytes[index] = strBytes[i];
            }
            index++;
        }

        //长度为2个字节
        bytes[1] = (byte) (lengthTmp >> 8 & 0xFF);
        bytes[2] = (byte) (lengthTmp & 0xFF);

        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;

        return sendMessage(bytes, lengthTmp);
    }

    /**
     * inner1 发送单条数据流命令
     */
    public boolean sendSingleDataStream(DataStreamInfo info) {
        // Frame: 0x05, two length bytes, two ID bytes, the value bytes, then a checksum. Example:
        // value "ON" gives length 6 + 2 = 8, with the ID at 3–4, the value at 5–6 and the checksum
        // at 7.
        int allLength = 10240;
        byte[] bytes = new byte[allLength];
        int index = 0;

        bytes[index] = 0x05;
        index++;//指向长度高位

        // Five bytes are the command, the two length bytes and the two ID bytes; the extra one is
        // the checksum.
        int lengthTmp = 5 + 1;

        lengthTmp += info.getStrValue().getBytes().length;

        //长度的计算 字节数
        bytes[index] = (byte) (lengthTmp >> 8 & 0xFF);
        index++;
        bytes[index] = (byte) (lengthTmp & 0xFF);
        index++;

        //ID
        byte[] cmd = HexUtils.hexStringToBytes(info.getShowNum());
        bytes[index] = cmd[0];
        index++;//指向ID低位
        bytes[index] = cmd[1];
        index++;//指向数据

        //数据流字符串
        byte[] strBytes = info.getStrValue().getBytes();
        for (int i = 0; i < strBytes.length; i++) {
            bytes[index + i] = strBytes[i];
        }
        index += strBytes.length;

        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;

        return sendMessage(bytes, lengthTmp);
    }

    /**
     * inner1 发送上位系统检测结束后返回的数据
     */
    public boolean sendJbtResultData(String jsonData) {
        // The buffer grows past 10240 when the JSON needs it. Frame: 0x09, two length bytes, the
        // JSON bytes, then a checksum, with the length counting all of them. Example: "{}" gives
        // length 6 and sum 0x09+0x06+0x7B+0x7D = 263, so the bytes 09 00 06 7B 7D 07 are sent.
        // Only the low 16 bits of the length fit in the two length bytes.
        int allLength = Math.max(10240, 3 + jsonData.getBytes().length + 1);
        byte[] bytes = new byte[allLength];
        int index = 0;

        bytes[index] = 0x09;
        index++;//指向长度高位

        byte[] jsonBytes = jsonData.getBytes();
        int length = 3 + jsonBytes.length + 1;
        // 长度2个字节
        bytes[index] = (byte) (length >> 8 & 0xFF);
        index++;
        bytes[index] = (byte) (length & 0xFF);
        index++;
        //数据
        for (int i = 0; i < jsonBytes.length; i++) {
            bytes[index + i] = jsonBytes[i];
        }
        index += jsonBytes.length;
        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;
        return sendMessage(bytes, length);
    }

    /**
     * inner1 发送产品外观检查数据,用于上传测试项详细数据
     */
    public boolean sendJbtAppearanceCheckData(String jsonData) {
        // Same layout and sizing as sendJbtResultData, with command byte 0x0F.
        int allLength = Math.max(10240, 3 + jsonData.getBytes().length + 1);
        byte[] bytes = new byte[allLength];
        int index = 0;

        bytes[index] = 0x0F;
        index++;//指向长度高位

        byte[] jsonBytes = jsonData.getBytes();
        int length = 3 + jsonBytes.length + 1;
        // 长度2个字节
        bytes[index] = (byte) (length >> 8 & 0xFF);
        index++;
        bytes[index] = (byte) (length & 0xFF);
        index++;
        //数据
        for (int i = 0; i < jsonBytes.length; i++) {
            bytes[index + i] = jsonBytes[i];
        }
        index += jsonBytes.length;
        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;
        return sendMessage(bytes, length);
    }

    /**
     * inner1 实时发送诊断故障码数据,用于共享实时扫描到的故障信息
     */
    public boolean sendJbtRealTimeDtcData(String jsonData) {
        // Same layout and sizing as sendJbtResultData, with command byte 0x12.
        int allLength = Math.max(10240, 3 + jsonData.getBytes().length + 1);
        byte[] bytes = new byte[allLength];
        int index = 0;

        bytes[index] = 0x12;
        index++;//指向长度高位

        byte[] jsonBytes = jsonData.getBytes();
        int length = 3 + jsonBytes.length + 1;
        // 长度2个字节
        bytes[index] = (byte) (length >> 8 & 0xFF);
        index++;
        bytes[index] = (byte) (length & 0xFF);
        index++;
        //数据
        for (int i = 0; i < jsonBytes.length; i++) {
            bytes[index + i] = jsonBytes[i];
        }
        index += jsonBytes.length;
        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;
        return sendMessage(bytes, length);
    }

    /**
     * inner1 实时发送诊断数据,用于共享实时读取到的数据流
     */
    public boolean sendJbtRealTimeDataStream(String jsonData) {
        // Same layout and sizing as sendJbtResultData, with command byte 0x15.
        int allLength = Math.max(10240, 3 + jsonData.getBytes().length + 1);
        byte[] bytes = new byte[allLength];
        int index = 0;

        bytes[index] = 0x15;
        index++;//指向长度高位

        byte[] jsonBytes = jsonData.getBytes();
        int length = 3 + jsonBytes.length + 1;
        // 长度2个字节
        bytes[index] = (byte) (length >> 8 & 0xFF);
        index++;
        bytes[index] = (byte) (length & 0xFF);
        index++;
        //数据
        for (int i = 0; i < jsonBytes.length; i++) {
            bytes[index + i] = jsonBytes[i];
        }
        index += jsonBytes.length;
        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;
        return sendMessage(bytes, length);
    }

    /**
     * inner1 发送诊断数据流结果数据
     */
    public boolean sendJbtDataStreamResultData(String jsonData) {
        // Same layout and sizing as sendJbtResultData, with command byte 0x0D.
        int allLength = Math.max(10240, 3 + jsonData.getBytes().length + 1);
        byte[] bytes = new byte[allLength];
        int index = 0;

        bytes[index] = 0x0D;
        index++;//指向长度高位

        byte[] jsonBytes = jsonData.getBytes();
        int length = 3 + jsonBytes.length + 1;
        // 长度2个字节
        bytes[index] = (byte) (length >> 8 & 0xFF);
        index++;
        bytes[index] = (byte) (length & 0xFF);
        index++;
        //数据
        for (int i = 0; i < jsonBytes.length; i++) {
            bytes[index + i] = jsonBytes[i];
        }
        index += jsonBytes.length;
        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;
        return sendMessage(bytes, length);
    }

    /**
     * inner1 发送时间消息
     */
    public boolean sendTimeMessage(String timeMsg) {
        // Same layout as the JSON frames above, with command 0x16. The buffer stays at a fixed
        // 10240 bytes, so the encoded timeMsg must fit in 10236 bytes.
        int allLength = 10240;
        byte[] bytes = new byte[allLength];
        int index = 0;

        bytes[index] = 0x16;
        index++;//指向长度高位

        byte[] jsonBytes = timeMsg.getBytes();
        int length = 3 + jsonBytes.length + 1;
        // 长度2个字节
        bytes[index] = (byte) (length >> 8 & 0xFF);
        index++;
        bytes[index] = (byte) (length & 0xFF);
        index++;
        //数据
        for (int i = 0; i < jsonBytes.length; i++) {
            bytes[index + i] = jsonBytes[i];
        }
        index += jsonBytes.length;
        //校验位
        byte checkByte = (byte) (getByteArraysCheckSum(bytes, index) & 0xFF);
        bytes[index] = checkByte;
        return sendMessage(bytes, length);
    }

    /**
     * inner1 发送任意类型的文件
     */
    public void sendFileToServer(final File file) {
        // Runs on the send executor, so the file is not interleaved with other queued frames. It
        // writes the header, streams the file in 1 KB chunks and then writes one checksum byte
        // over the header and all file bytes. With no socket, a closed socket or a null header it
        // returns without changing state. An IOException marks the connection DISCONNECTED.
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (file != null && file.isFile() && file.exists()) {
                        // The file length is cast to int, both for the header field and for the
                        // total length.
                        byte[] msgBytes = getSendFileHeadMessage(file.getName(), (int) file.length());
                        if (msgBytes == null) {
                            return;
                        }

                        if (weakSocket == null || weakSocket.get() == null) {
                            return;
                        }

                        Socket socket = weakSocket.get();
                        if (socket.isClosed() || socket.isOutputShutdown()) {
                            return;
                        }
                        OutputStream os = socket.getOutputStream();
                        os.write(msgBytes);
                        String msg = HexUtils.bytesToHexString(msgBytes, msgBytes.length);
                        Log.i(TAG, "hexMsg:" + msg);
                        // Running checksum: it starts with the header sum, and each chunk adds the
                        // sum of its own bytes.
                        int sumByte = getByteArraysCheckSum(msgBytes, msgBytes.length);

                        FileInputStream fis = new FileInputStream(file);
                        byte[] buf = new byte[1024];
                        int index = -1;
                        while ((index = fis.read(buf)) != -1) {
                            os.write(buf, 0, index);
                            String bufMsg = HexUtils.bytesToHexString(buf, index);
                            Log.i(TAG, "bufMsg:" + bufMsg);
                            sumByte += getByteArraysCheckSum(buf, index);
                        }

                        //发送校验位
                        msgBytes = new byte[1];

                        // Only the low 8 bits of the accumulated sum are sent, matching the
                        // single-byte checksum of the other frames.
                        byte sumByteRes = (byte) (sumByte & 0xFF);
                        msgBytes[0] = sumByteRes;
                        os.write(msgBytes);
                    } else {
                        Logger.d(TAG, "找不到要上传的文件");
                    }
                } catch (IOException e) {
                    connectState = ANCHE_SOCKET_DISCONNECTED;
                    sendConnectStateMessage();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Header layout: 0xEE, a four-byte total length, a one-byte name length, the name bytes, and a
     * four-byte file length. The total counts the whole frame, including file content and the
     * trailing checksum. Example: name "a.txt" and a 100-byte file give 1+4+1+5+4+100+1 = 116, in
     * a 15-byte header. The array reserves four bytes for each intToBytes result. Any exception
     * yields null, and the caller then sends nothing.
     */
    private byte[] getSendFileHeadMessage(String fileName, int fileLength) {
        try {
            byte[] fileNameBytes = fileName.getBytes();
            int allDataLength = 1 + 4 + 1 + fileNameBytes.length + 4 + fileLength + 1;
            //1 byte命令 长度 1 byte文件名长度 文件名 文件长度 文件内容 1 byte校验
            byte[] msgBytes = new byte[1 + 4 + 1 + fileNameBytes.length + 4];

            msgBytes[0] = (byte) 0xEE;

            byte[] dataLengthBytes = HexUtils.intToBytes(allDataLength);
            System.arraycopy(dataLengthBytes, 0, msgBytes, 1, dataLengthBytes.length);//长度
            int index = 1;
            index += dataLengthBytes.length;

            msgBytes[index] = (byte) (fileNameBytes.length & 0xFF);//name长度
            index += 1;

            System.arraycopy(fileNameBytes, 0, msgBytes, index, fileNameBytes.length);//name
            index += fileNameBytes.length;

            byte[] fileLengthBytes = HexUtils.intToBytes(fileLength);

            System.arraycopy(fileLengthBytes, 0, msgBytes, index, fileLengthBytes.length);//文件长度

            return msgBytes;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the signed byte values, so bytes from 0x80 up count as negative. The low 8 bits still
     * equal those of the unsigned sum. Example: {0xFF, 0x02} gives -1+2 = 1, and (255+2) & 0xFF is
     * also 0x01.
     */
    private int getByteArraysCheckSum(byte[] bytes, int length) {
        int check = 0;
        for (int i = 0; i < length; i++) {
            check += bytes[i];
        }
        return check;
    }

    /**
     * 发送图片消息
     *
     * @param imageBytes     图片数据
     * @param listBitmapPath 图片路径
     */
    public void sendImageToServer(final ArrayList<byte[]> imageBytes, final ArrayList<String> listBitmapPath, final String jsonString) {
        // Frame: 0x14, a four-byte total length, a one-byte image count, a two-byte JSON length
        // and the JSON. Each image then follows as a two-byte name length, the name, a four-byte
        // size and the image bytes, and one checksum byte closes the frame. The two lists are
        // matched by index, so imageBytes needs at least as many entries as listBitmapPath. An
        // empty jsonString sends nothing.
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(jsonString)) {
                        Logger.d(TAG, "找不到要上传的信息");
                        return;
                    }

                    byte[] imageNameByte = new byte[2];
                    byte[] jsonByte = new byte[2];

                    // Header size is 8 fixed bytes plus the encoded JSON.
                    int headbyteLenth = 1 + 4 + 1 + 2 + jsonString.getBytes().length;
                    int lenthAll = 0;

                    byte[] headByte = new byte[headbyteLenth];

                    headByte[0] = 0x14;
                    ByteArrayOutputStream iamgeBytes = new ByteArrayOutputStream();
                    for (int i = 0; i < listBitmapPath.size(); i++) {
                        // The image name is the part of the path after the last '/', or the whole
                        // path when there is no slash.
                        int slashIndex = listBitmapPath.get(i).lastIndexOf("/");
                        String imageName = listBitmapPath.get(i).substring(slashIndex + 1);
                        byte[] imageLenthByte = intToByteArray(imageBytes.get(i).length);

                        lenthAll = lenthAll + 2 + imageName.getBytes().length + 4 + imageBytes.get(i).length;

                        imageNameByte[0] = (byte) (imageName.getBytes().length >> 8 & 0xFF);
                        imageNameByte[1] = (byte) (imageName.getBytes().length & 0xFF);
                        iamgeBytes.write(imageNameByte);
                        iamgeBytes.write(imageName.getBytes());
                        iamgeBytes.write(imageLenthByte);
                        iamgeBytes.write(imageBytes.get(i));

                    }

                    if (weakSocket == null || weakSocket.get() == null) {
                        return;
                    }

                    Socket socket = weakSocket.get();
                    if (socket.isClosed() || socket.isOutputShutdown()) {
                        return;
                    }
                    OutputStream os = socket.getOutputStream();

                    // The total covers the header, every image entry and the checksum. Example: 10
                    // JSON bytes and one 1000-byte image named "p.jpg" give 18 + (2+5+4+1000) + 1
                    // = 1030.
                    int dataLenth = headbyteLenth + lenthAll + 1; /*(加校验)*/
                    //放入长度
                    byte[] dataByte = intToByteArray(dataLenth);

                    System.arraycopy(dataByte, 0, headByte, 1, dataByte.length);
                    //放入图片数量
                    headByte[5] = (byte) listBitmapPath.size();
                    //放入jsonString
                    jsonByte[0] = (byte) (jsonString.getBytes().length >> 8 & 0xFF);
                    jsonByte[1] = (byte) (jsonString.getBytes().length & 0xFF);

                    System.arraycopy(jsonByte, 0, headByte, 6, jsonByte.length);
                    System.arraycopy(jsonString.getBytes(), 0, headByte, 8, jsonString.getBytes().length);
                    // The header goes out first; its sum seeds the checksum, and the image bytes
                    // are added to it afterwards.
                    os.write(headByte);
                    //发送校验位
                    int sumByte = getByteArraysCheckSum(headByte, headbyteLenth);

                    byte[] sendByte = iamgeBytes.toByteArray();
                    iamgeBytes.close();
                    // With no images, only the header and the checksum byte are written.
                    if (sendByte.length != 0) {
                        os.write(sendByte);
                        sumByte += getByteArraysCheckSum(sendByte, sendByte.length);
                    }
                    byte[] sumBytes = new byte[1];
                    sumBytes[0] = (byte) (sumByte & 0xFF);
                    os.write(sumBytes);
                } catch (IOException e) {
                    connectState = ANCHE_SOCKET_DISCONNECTED;
                    sendConnectStateMessage();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送图片消息
     *
     * @param uploadPhotoInfoList 图片信息
     */
    public void sendImageToServer(final List<UploadPhotoInfo> uploadPhotoInfoList, final String jsonString) {
        // Builds the same 0x14 frame as the list-based overload. Entries whose image bytes are
        // null are skipped, each name is getPhotoName plus ".jpg", and the count byte counts only
        // the images actually included.
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(jsonString)) {
                        Logger.d(TAG, "找不到要上传的信息");
                        return;
                    }

                    byte[] imageNameByte = new byte[2];
                    byte[] jsonByte = new byte[2];

                    int headbyteLenth = 1 + 4 + 1 + 2 + jsonString.getBytes().length;
                    int lenthAll = 0;
                    int count = 0;
                    byte[] headByte = new byte[headbyteLenth];

                    headByte[0] = 0x14;
                    ByteArrayOutputStream iamgeBytes = new ByteArrayOutputStream();
                    for (UploadPhotoInfo item : uploadPhotoInfoList) {
                        if (item.getImageBytes() != null) {
                            count++;
                            //拼接前缀
                            String imageName = item.getPhotoName() + ".jpg";
                            byte[] imageLenthByte = intToByteArray(item.getImageBytes().length);
                            lenthAll = lenthAll + 2 + imageName.getBytes().length + 4 + item.getImageBytes().length;

                            imageNameByte[0] = (byte) (imageName.getBytes().length >> 8 & 0xFF);
                            imageNameByte[1] = (byte) (imageName.getBytes().length & 0xFF);
                            iamgeBytes.write(imageNameByte);
                            iamgeBytes.write(imageName.getBytes());
                            iamgeBytes.write(imageLenthByte);
                            iamgeBytes.write(item.getImageBytes());
                        }
                    }

                    if (weakSocket == null || weakSocket.get() == null) {
                        return;
                    }

                    Socket socket = weakSocket.get();
                    if (socket.isClosed() || socket.isOutputShutdown()) {
                        return;
                    }
                    OutputStream os = socket.getOutputStream();

                    // The total counts the header, the included image entries and the trailing
                    // checksum, as in the other overload.
                    int dataLenth = headbyteLenth + lenthAll + 1; /*(加校验)*/
                    //放入长度
                    byte[] dataByte = intToByteArray(dataLenth);

                    System.arraycopy(dataByte, 0, headByte, 1, dataByte.length);
                    //放入图片数量
                    headByte[5] = (byte) count;
                    //放入jsonString
                    jsonByte[0] = (byte) (jsonString.getBytes().length >> 8 & 0xFF);
                    jsonByte[1] = (byte) (jsonString.getBytes().length & 0xFF);

                    System.arraycopy(jsonByte, 0, headByte, 6, jsonByte.length);
                    System.arraycopy(jsonString.getBytes(), 0, headByte, 8, jsonString.getBytes().length);
                    os.write(headByte);
                    //发送校验位
                    int sumByte = getByteArraysCheckSum(headByte, headbyteLenth);

                    byte[] sendByte = iamgeBytes.toByteArray();
                    iamgeBytes.close();
                    if (sendByte.length != 0) {
                        os.write(sendByte);
                        sumByte += getByteArraysCheckSum(sendByte, sendByte.length);
                    }
                    byte[] sumBytes = new byte[1];
                    sumBytes[0] = (byte) (sumByte & 0xFF);
                    os.write(sumBytes);
                } catch (IOException e) {
                    connectState = ANCHE_SOCKET_DISCONNECTED;
                    sendConnectStateMessage();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues the first msgLength bytes and returns true at once, whatever happens later. With no
     * socket the frame is dropped silently. A closed or output-shut socket posts DISCONNECTED. A
     * write IOException is only logged and leaves the state unchanged. Each caller allocates a new
     * array per call, so the queued bytes are not changed before the write.
     */
    private boolean sendMessage(final byte[] msgBytes, final int msgLength) {
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (weakSocket == null || weakSocket.get() == null) {
                    return;
                }
                Socket socket = weakSocket.get();
                try {
                    if (socket.isClosed() || socket.isOutputShutdown()) {
                        connectState = ANCHE_SOCKET_DISCONNECTED;
                        sendConnectStateMessage();
                        return;
                    }

                    OutputStream os = socket.getOutputStream();
                    os.write(msgBytes, 0, msgLength);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Copies exactly length bytes out, because the reader reuses its buffer for the next read. A
     * first byte of 0x00 queues a request-frame reply before the data is broadcast.
     */
    private void sendReceivedData(byte[] datas, int length) {
        byte[] dataCorrect = new byte[length];
        System.arraycopy(datas, 0, dataCorrect, 0, length);
        //当收到0x00时需要返回一个请求帧命令
        if (dataCorrect[0] == 0) {
            sendRequestFrames();
        }
        sendAnCheBroadcast(dataCorrect);
    }

    /**
     * Listeners receive the bytes under ACTION_DATA_STREAM_REQUEST in the "data" extra.
     * setLocalBroadcastManager must have been called before data arrives.
     */
    private void sendAnCheBroadcast(byte[] data) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DATA_STREAM_REQUEST);
        intent.putExtra("data", data);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs on InitSocketThread because the Socket constructor blocks until it connects or fails.
     * The state is set before finally posts it, so subscribers get CONNECTED only after the reader
     * has started, or CONNECT_FAIL on any exception.
     */
    private void initSocket() {
        try {
            Socket socket = new Socket(serverAddress, serverPort);
            connectState = ANCHE_SOCKET_CONNECTED;
            weakSocket = new WeakReference<>(socket);
            readThread = new ReadThread(socket);
            readThread.start();
        } catch (Exception e) {
            connectState = ANCHE_SOCKET_CONNECT_FAIL;
            e.printStackTrace();
        } finally {
            sendConnectStateMessage();
        }
    }

    /**
     * A new Message is built on each call. Posting it sticky means a subscriber that registers
     * later still receives the latest state.
     */
    private void sendConnectStateMessage() {
        Message message = new Message();
        message.what = connectState;
        EventBus.getDefault().postSticky(message);
    }

    /**
     * Public wrapper over HexUtils.intToBytes, used here for the four-byte length fields of the
     * image frames.
     */
    public static byte[] intToByteArray(int iSource) {
        return HexUtils.intToBytes(iSource);
    }

    /**
     * Closes the referenced socket unless it is already closed; a close IOException is only
     * logged.
     */
    private void releaseLastSocket(WeakReference<Socket> mSocket) {
        try {
            if (mSocket != null) {
                Socket socket = mSocket.get();
                if (!socket.isClosed()) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建socket连接
     */
    private class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Connecting here keeps the blocking connect off the caller's thread.
            initSocket();
        }
    }

    /**
     * 接收数据的过程
     */
    private class ReadThread extends Thread {

        /**
         * Loop flag, cleared by release, by end of stream, or when a frame length exceeds the
         * buffer.
         */
        private boolean isStart = true;

        private WeakReference<Socket> mWeakSocket;

        public ReadThread(Socket socket) {
            mWeakSocket = new WeakReference<>(socket);
        }

        /**
         * Stops the loop and closes the socket. A pending read then throws, so the loop ends in
         * the catch block, which posts DISCONNECTED.
         */
        public void release() {
            isStart = false;
            releaseLastSocket(mWeakSocket);
        }

        @Override
        public void run() {
            super.run();
            Socket socket = mWeakSocket.get();

            if (null != socket) {
                try {
                    InputStream is = socket.getInputStream();
                    // One buffer of about 1 MB is reused for every read; sendReceivedData copies
                    // each piece out before the next read overwrites it.
                    byte[] bytes = new byte[1024000];
                    while (socket.isClosed() == false && socket.isInputShutdown() == false && isStart) {
                        //这些渠道的协议中没有长度位，其余渠道的协议中有长度位
                        if ("IMS_ANCHE".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor) ||
                                "".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)) {
                            //预设置 1024000 的bytes 大小
                            int len = is.read(bytes);

                            // In this mode there are no frame boundaries, so one chunk may hold
                            // part of a frame or several frames. A result of -1 means the peer
                            // closed its stream, which ends the loop.
                            if (len > 0) {
                                sendReceivedData(bytes, len);
                            } else if (len == -1) {
                                isStart = false;
                                connectState = ANCHE_SOCKET_DISCONNECTED;
                                sendConnectStateMessage();
                            }
                        } else {

                            //先读取3字节帧头，再读取到整帧长度
                            int realLen = 0;
                            // First reads exactly the three header bytes, looping because read may
                            // return fewer bytes than asked for.
                            int index = 0;
                            do {
                                index = is.read(bytes, realLen, 3 - realLen);
                                realLen = realLen + index;

                            } while (realLen < 3);

                            // Big-endian length from bytes 1–2, counting the whole frame including
                            // its three header bytes. Reading continues from offset 3 up to
                            // dataLen. Example: the header 06 00 09 gives dataLen 9, so six more
                            // bytes are read into positions 3..8.
                            int dataLen = (((bytes[1] << 8) & 0xFF00) | (bytes[2] & 0xFF));

                            Log.i(TAG, "run: frameLen:" + dataLen);

                            if (dataLen > 1024000) {
                                isStart = false;
                                connectState = ANCHE_SOCKET_DISCONNECTED;
                                sendConnectStateMessage();
                                continue;
                            }

                            // Keeps reading into the same buffer until the whole frame is present.
                            do {
                                index = is.read(bytes, realLen, dataLen - realLen);
                                realLen = realLen + index;

                            } while (realLen < dataLen);

                            // Hands on the complete frame, header and checksum included.
                            sendReceivedData(bytes, dataLen);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including the one caused by closeSocket or release closing
                    // the socket, ends this reader and posts DISCONNECTED; a reconnect starts a
                    // new ReadThread.
                    Log.i(TAG, "run: e.getMessage():" + e.getMessage());
                    connectState = ANCHE_SOCKET_DISCONNECTED;
                    sendConnectStateMessage();
                    e.printStackTrace();
                }
            }
        }
    }
}
