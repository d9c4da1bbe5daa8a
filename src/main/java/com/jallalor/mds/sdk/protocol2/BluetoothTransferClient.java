/*
 * Drives a chunked write-or-compare session with a device over a Bluetooth socket, all on one
 * background thread. connectFile or connectData stores the session inputs and starts run. run
 * loads and digests the payload, sends an opening frame, then polls the input stream and passes
 * each read to handleIncoming. handleIncoming dispatches on the first byte of the shared
 * ReceiveBuffer. It either sends the next frame through verifyDigest, advanceState and
 * finishChunk, or clears running and sets statusCode. Every outgoing frame ends with the wrapping
 * byte sum of the bytes before it, and notifyStatus posts the final statusCode to the Handler.
 */
package com.jallalor.mds.sdk.protocol2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util3.FileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each chunk starts at baseAddress + chunkIndex * chunkSize. Within it, the sequence word is at
 * offset 0, the size at 4, the digest at 8 and the data from 12. For example, chunk 2 with the
 * defaults begins at 0x800000 and its data at 0x80000C.
 */
@SuppressLint("NewApi")
public class BluetoothTransferClient implements Runnable{
	/**
	 * Lazily created by getInstance and reused by every session, so overlapping connect calls
	 * would share all the fields below.
	 */
	private static BluetoothTransferClient instance;
	private BluetoothSocket socket = null;
	/**
	 * Receives status messages from notifyStatus and progress messages from sendProgress; when it
	 * is null, nothing is posted.
	 */
	private Handler handler;
	private Thread thread;
	/**
	 * Both streams are taken from the socket at the start of run, and notifyStatus sets them to
	 * null outside mode 2.
	 */
	private InputStream inputStream;
	private OutputStream outputStream;
	// 0上传文件； 1差异比较结果； 2握手
	private int mode = 0;
	/**
	 * Read in modes 0 and 1; in mode 1 a path that does not exist falls back to pendingData.
	 */
	private String filePath = "";
	// 须要下载的字节
	private byte[] fileData;
	/**
	 * Set only by connectData and used by mode 1 only when filePath does not exist.
	 */
	private byte[] pendingData = null;
	// 文件大小
	private int fileSize = 0;
	private String fileText = "";
	// 文件的Chksum
	private byte[] fileDigest = new byte[4];
	// 文件的Chksum(16进制表示)
	private String digestHex = "";
	/**
	 * Loop flag for run; each terminal branch of handleIncoming clears it and sets statusCode.
	 */
	private boolean running = false;
	// 地址偏移
	private int baseAddress = 0;
	// 报头长度
	private int headerSize = 4;
	// 数据区偏移
	private int dataOffset = 4;
	// 分包大小
	private int packetSize = 1;
	// 4M byte
	private int chunkSize = 0x400000;
	// 分块序号
	private int chunkIndex = 0;
	// 0计算文件的chksum，1比较chksums
	private int phase = 0;
	// 0发送大小; 1发送长度; 2发送内容; 3发送chksum; 4 finish
	private int subPhase = 0;
	// 已经发送的内容
	private int sentBytes = 0;
	/**
	 * Indices of chunks that reached finishChunk, in the order they finished.
	 */
	private List<Integer> chunkHistory = new ArrayList<>();
	// 状态码：0 升级成功,1 写flash失败,2 helo检查失败，3 ibp数量与配置不一致, 4 ibp校验失败,5 文件开始未返回ok, 6 文件数据传输未返回ok, 7 文件传输完成校验失败,
	// 8 取消成功,9 取消帧返回错误, 10 文件没有生成, 11 BLE 没有连接, 12 数据为空，13.差异文件比较成功 14:差异文件返回内容错误，15=无应答时间过久，16=未知异常
	private int statusCode = -1;
	/**
	 * Counts consecutive empty polls; every read resets it, and reaching 300 (about 15 s of 50 ms
	 * sleeps) ends the run with status 15.
	 */
	private int idleCount = 0;
	// 上次进度通知的百分比
	private int lastPercent = -1;
	// 当前序列号
	String sequence = "1";

	private BluetoothTransferClient() {
		BluetoothTransferClient.class.getSimpleName().toString();
	}

	/**
	 * 发送CB命令
	 * @param address 地址
	 */
	private void sendCommandC9(int address) {
		byte[] send = new byte[8];
		Arrays.fill(send, (byte) 0x00);
		send[0] = (byte) 0xCB;
		send[1] = (byte) 0x00;
		send[2] = (byte) 0x08;
		send[3] = (byte) ((address & 0xFF000000) >> 24);
		send[4] = (byte) ((address & 0x00FF0000) >> 16);
		send[5] = (byte) ((address & 0x0000FF00) >> 8);
		send[6] = (byte) (address & 0x000000FF);
		for (int i = 0; i < 7; i++) {
			send[7] += send[i];
		}
		byte chksum = send[0];
		try {
			outputStream.write(send, 0, 8);
			try {
				// This runs on the reader thread, so the 2 s pause also holds off reading; replies
				// wait in the socket stream meanwhile.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取 BluetoothTransferClient 实体
	 * @return
	 */
	public static BluetoothTransferClient getInstance() {
		if (instance == null) {
			synchronized (BluetoothTransferClient.class) {
				if (instance == null) {
					instance = new BluetoothTransferClient();
				}
			}
		}
		return instance;
	}

	/**
	 * 是否相等
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * 解析报文头，读取分包大小
	 */
	public void parseHeader() {
		byte[] buf = ReceiveBuffer.buffer;
		byte byte6 = buf[6];
		byte byte5 = buf[5];
		byte byte4 = buf[4];
		byte byte3 = buf[3];
		// packetSize is the big-endian int in bytes 7 to 10 of the start reply; for example, 00 00
		// 04 00 gives 1024.
		int low = (buf[10] & 0xFF) | ((buf[9] << 8) & 0xFF00) | ((buf[8] << 16) & 0xFF0000);
		this.packetSize = ((buf[7] << 24) & 0xFF000000) | low;
	}

	/**
	 * 处理字节流
	 * @param t 循环计数
	 * @param len 长度
	 * @param buf 字节流（buf）
	 * @return 99 表示已解析报文头
	 */
	private int handleIncoming(int t, int len, byte[] buf) {
		// A null buffer or zero length only re-dispatches what is already buffered; the recursive
		// call below uses this to parse a second queued frame.
		if (null != buf && len > 0) {
			ReceiveBuffer.append(buf, len);
		}
		int ret = 0;
		// Each reply is identified by its first byte; a branch either sends the next request or
		// clears running and sets statusCode.
		switch (ReceiveBuffer.buffer[0]) {
		case (byte) 0xC7:
			// 0x0C in byte 2 is the length of the start reply; after it, the session checks the
			// digest stored for the chunk.
			if ((byte) 0xC7 == ReceiveBuffer.buffer[0] && (byte) 0x0C == ReceiveBuffer.buffer[2]) {
				parseHeader();
				ReceiveBuffer.clear();
				checkChunk();
				phase = 0;
				// 99 tells run that a start reply was handled, so its counter t advances.
				ret = 99;
			}
			break;
		case (byte) 0x00:
			// Ack frames are 5 bytes long; a shorter reply is reported as status 12.
			if (ReceiveBuffer.size < 5) {
				running = false;
				statusCode = 12;
				break;
			}
			// A plain ack ends the handshake in mode 2; in other modes it is dropped and any bytes
			// after it are parsed as the next frame.
			if ((byte) 0x00 == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[1] && (byte) 0x05 == ReceiveBuffer.buffer[2]
					&& (byte) 0x00 == ReceiveBuffer.buffer[3] && (byte) 0x05 == ReceiveBuffer.buffer[4]) {
				if (mode == 2) // 连接模式结束
				{
					running = false;
				}
				ReceiveBuffer.consume(5);
				// Recursion needs more than one remaining byte; a single trailing byte stays
				// buffered until the next read appends behind it.
				if (ReceiveBuffer.size > 1) {
					handleIncoming(t, 0, null);
				}
				break;
			}
			if ((byte) 0x00 == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[1] && (byte) 0x05 == ReceiveBuffer.buffer[2]
					&& (byte) 0x01 == ReceiveBuffer.buffer[3] && (byte) 0x06 == ReceiveBuffer.buffer[4]) {
				ReceiveBuffer.clear();
				running = false;
				statusCode = 7;
				break;
			}
			// 未收到应该的响应，则程序终止
			running = false;
			statusCode = 7;
			break;
		case (byte) 0x05:
			if (ReceiveBuffer.size < 6) {
				running = false;
				statusCode = 14;
				break;
			}
			// A compare reply counts as success (13) only when it is exactly this 6-byte frame;
			// anything else gives 14.
			if ((byte) 0x05 == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[1] && (byte) 0x06 == ReceiveBuffer.buffer[2]
					&& (byte) 0x4F == ReceiveBuffer.buffer[3] && (byte) 0x4B == ReceiveBuffer.buffer[4] && (byte) 0xA5 == ReceiveBuffer.buffer[5]) {
				running = false;
				statusCode = 13;
				break;
			}
			// 未收到应该的响应，则程序终止
			running = false;
			statusCode = 14;
			break;
		case (byte) 0xC1:
			if ((byte) 0xCC == ReceiveBuffer.buffer[0] && (byte) 0x52 == ReceiveBuffer.buffer[3]) {
				running = false;
				statusCode = 8;
				break;
			}
			// 未收到应该的响应，则程序终止
			running = false;
			statusCode = 9;
			break;
		case (byte) 0xCA:
			// In a digest reply byte 7 must be 0. Bytes 1 and 2 give the frame length, and
			// removing the 9 overhead bytes leaves the digest length; for example, length 13 gives
			// 4 digest bytes.
			if ((byte) 0xCA == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[7]) {
				byte[] buff = new byte[4];
				Arrays.fill(buff, (byte) 0x00);
				int dataLen = 0 + ((ReceiveBuffer.buffer[2] & 0xFF) | ((ReceiveBuffer.buffer[1] << 8) & 0xFF00));
				dataLen = dataLen - 1 - 2 - 4 - 1 - 1;
				// A negative length, a digest over 4 bytes or a reply under 8 bytes ends the run
				// with status 4.
				if (dataLen < 0 || dataLen > buff.length || ReceiveBuffer.size < 8) {
					// 未收到应该的响应，则程序终止
					ReceiveBuffer.clear();
					running = false;
					statusCode = 4;
					break;
				}
				// Dropping the 8 header bytes moves the digest to index 0. A shorter digest leaves
				// buff zero-padded, so the hex string is still 8 characters.
				ReceiveBuffer.consume(8);
				System.arraycopy(ReceiveBuffer.buffer, 0, buff, 0, dataLen);
				verifyDigest(toHex(buff));
				break;
			}
			// 未收到应该的响应，则程序终止
			running = false;
			statusCode = 4;
			break;
		case (byte) 0xC8:
			// On a C8 ack, writing the sequence word restarts the chunk write at subPhase 0, and
			// the C9 acks drive each later step.
			if ((byte) 0xC8 == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[3]) {
				subPhase = 0;
				sendSequence(baseAddress + chunkIndex * chunkSize);
				ReceiveBuffer.clear();
				break;
			}
			// 未收到应该的响应，则程序终止
			running = false;
			statusCode = 6;
			break;
		case (byte) 0xC9:
			// A frame ack with 0 in byte 7 moves the write state machine one step.
			if ((byte) 0xC9 == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[7]) {
				advanceState();
				ReceiveBuffer.clear();
				break;
			}
			if ((byte) 0xC9 == ReceiveBuffer.buffer[0] && (byte) 0x01 == ReceiveBuffer.buffer[7]) {
				reset();
				running = false;
				statusCode = 5;
				break;
			}
			// Any other value in byte 7 leaves the reply buffered and the run going, so the next
			// read appends behind it.
			break;
		case (byte) 0xCB:
			// With subPhase 0, this ack answers the matching-digest path in verifyDigest, so the
			// chunk finishes without being rewritten; during a write it advances from step 4.
			if ((byte) 0xCB == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[7]) {
				ReceiveBuffer.clear();
				if (subPhase == 0) {
					finishChunk();
				} else {
					advanceState();
				}
			} else if ((byte) 0xCB == ReceiveBuffer.buffer[0] && (byte) 0x01 == ReceiveBuffer.buffer[7]) {
				// 未收到应该的响应，则程序终止
				running = false;
				statusCode = 2;
			}
			break;
		case (byte) 0xCC:
			// Final reply to the CC frame: byte 3 values 0 to 3 become statusCodes 0 to 3, and
			// anything else becomes 16.
			if ((byte) 0xCC == ReceiveBuffer.buffer[0] && (byte) 0x00 == ReceiveBuffer.buffer[3]) {
				running = false;
				statusCode = 0;
				break;
			}
			if ((byte) 0xCC == ReceiveBuffer.buffer[0] && (byte) 0x01 == ReceiveBuffer.buffer[3]) {
				running = false;
				statusCode = 1;
				break;
			}
			if ((byte) 0xCC == ReceiveBuffer.buffer[0] && (byte) 0x02 == ReceiveBuffer.buffer[3]) {
				running = false;
				statusCode = 2;
				break;
			}
			if ((byte) 0xCC == ReceiveBuffer.buffer[0] && (byte) 0x03 == ReceiveBuffer.buffer[3]) {
				running = false;
				statusCode = 3;
				break;
			}
			// 未收到应该的响应，则程序终止
			running = false;
			statusCode = 16;
			break;
		// An unexpected first byte, including bytes left over from an earlier frame, ends the run
		// with status 5.
		default:
			// 未收到应该的响应，则程序终止
			running = false;
			statusCode = 5;
			break;
		}
		return ret;
	}

	/**
	 * 完成装载并验证数据
	 */
	private void finishChunk() {
		// Mode 0 commits the chunk with a CC frame at offset 4 of the chunk, and mode 1 stops with
		// status 17 without sending; other modes only record the index.
		chunkHistory.add(chunkIndex);
		if (mode == 0) // 文件传输
		{
			sendCommandCC(baseAddress + chunkIndex * chunkSize + headerSize);
		} else if (mode == 1) // 差异比较
		{
			addressHex(baseAddress + chunkIndex * chunkSize);
			running = false;
			statusCode = 17;
		}
	}

	/**
	 * 检查分块
	 */
	private void checkChunk() {
		// With maxFrames 8, only indices 0 to 7 are requested. A larger index goes through
		// seekChunk, which resets it to 0 without sending, and a negative index stops the loop
		// with the index reset.
		if (chunkIndex < 0)
		{
			running = false;
			chunkIndex = 0;
			return;
		} else if (chunkIndex > maxFrames - 1)
		{
			seekChunk();
			phase = 1;
			return;
		}
		// Requests the 4 bytes at chunk offset 8, where advanceState writes the digest; for
		// example, chunk 1 gives address 0x400008.
		sendRangeRequest(baseAddress + headerSize + dataOffset + chunkIndex * chunkSize, 4);
	}

	/**
	 * 验证数据
	 * @param digest
	 *            数据chksum（16进制字符串）
	 */
	private void verifyDigest(String digest) {
		switch (phase) {
		// 检查总chksum
		case 0:
			// In phase 0, an empty or different stored digest switches to phase 1 and reads the
			// sequence word at offset 0; a match skips the rewrite and only sends the CB frame at
			// offset 4.
			if (digest.equals("") || !digest.equals(digestHex)) // 发现差异
			{
				ReceiveBuffer.clear();
				seekChunk();
				phase = 1;
				break;
			}
			ReceiveBuffer.clear();
			sendCommandC9(baseAddress + headerSize + chunkIndex * chunkSize);
			break;
		// 比较锯齿状chksum
		case 1:
			// In phase 1 the reply is the stored sequence word, which sendSequence later writes
			// back plus one.
			sequence = digest;
			ReceiveBuffer.clear();
			// The length is the packet count per chunk, for example 0x400000 / 1024 = 4096;
			// packetSize comes from parseHeader, and a zero there would make this division throw
			// ArithmeticException.
			sendCommandC8(baseAddress + chunkIndex * chunkSize, (chunkSize / packetSize));
			break;
		default:
			break;
		}
	}

	/**
	 * 添加地址到16进制字符串
	 * @param addr
	 *            地址（系统32位数字）
	 * @return 16进制地址字符串
	 */
	private String addressHex(int addr) {
		// Big-endian hex of the address; for example, 0x00400000 gives "00400000".
		byte[] addrbytes = new byte[4];
		Arrays.fill(addrbytes, (byte) 0x00);
		addrbytes[0] = (byte) ((addr & 0xFF000000) >> 24);
		addrbytes[1] = (byte) ((addr & 0x00FF0000) >> 16);
		addrbytes[2] = (byte) ((addr & 0x0000FF00) >> 8);
		addrbytes[3] = (byte) (addr & 0x000000FF);
		return toHex(addrbytes);
	}

	/**
	 * 状态机中状态更新方法
	 */
	private void advanceState() {
		// Each call sends one frame and is triggered by one ack. Step 0 sends the size at offset 4
		// and step 1 the first data frame. Step 2 repeats data frames until all fileSize bytes are
		// sent, then sends the digest at offset 8. Step 3 sends the CB frame at offset 4, and step
		// 4 finishes the chunk.
		switch (subPhase) {
		case 0:
			subPhase++;
			sendFileSize(baseAddress + chunkIndex * chunkSize + 4);
			break;
		case 1:
			subPhase++;
			sendNextChunk();
			break;
		case 2:
			if (fileSize - sentBytes > 0) // 未结束传输
			{
				sendNextChunk();
				break;
			}
			subPhase++; // 结束传输
			sendFrame(baseAddress + chunkIndex * chunkSize + 8, fileDigest);
			break;
		case 3:
			subPhase++;
			sendCommandC9(baseAddress + chunkIndex * chunkSize + headerSize);
			break;
		case 4:
			subPhase = 0;
			finishChunk();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送CC命令
	 * @param address 地址（系统32位数字）
	 */
	private void sendCommandCC(int address) {
		// Same 8-byte layout as the 0xCB frame but with opcode 0xCC; the device's CC reply sets
		// the final statusCode.
		byte[] send = new byte[8];
		Arrays.fill(send, (byte) 0x00);
		send[0] = (byte) 0xCC;
		send[1] = (byte) 0x00;
		send[2] = (byte) 0x08;
		send[3] = (byte) ((address & 0xFF000000) >> 24);
		send[4] = (byte) ((address & 0x00FF0000) >> 16);
		send[5] = (byte) ((address & 0x0000FF00) >> 8);
		send[6] = (byte) (address & 0x000000FF);
		for (int i = 0; i < 7; i++) {
			send[7] += send[i];
		}
		byte chksum = send[0];
		try {
			outputStream.write(send, 0, 8);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 检查分块
	 */
	private void seekChunk() {
		// Reads the sequence word at chunk offset 0 for indices below 8; for other indices it
		// sends nothing and resets chunkIndex to 0.
		if (chunkIndex < 0x08) {
			sendRangeRequest(baseAddress + (chunkIndex * chunkSize), 4);
		} else {
			chunkIndex = 0;
		}
	}

	/**
	 * 设置文件发送start状态
	 */
	public void sendFileStart() {
		// Four header bytes plus the sum byte; here C7 00 05 00 gives a sum of 0xCC.
		byte[] send = new byte[5];
		Arrays.fill(send, (byte) 0x00);
		send[0] = (byte) 0xC7;
		send[1] = (byte) 0x00;
		send[2] = (byte) 0x05;
		send[3] = (byte) 0x00;
		for (int i = 0; i < 4; i++) {
			send[4] += send[i];
		}
		byte chksum = send[0];
		try {
			outputStream.write(send, 0, 5);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件交换帧的检查请求
	 * @param address
	 *            报文地址（系统32位整数）
	 * @param length
	 *            交换帧的数量
	 */
	public void sendRangeRequest(int address, int length) {
		// A 12-byte 0xCA frame with the big-endian address in bytes 3 to 6, the length in bytes 7
		// to 10 and the sum in byte 11; the 0xCA branch of handleIncoming handles its reply.
		byte[] send = new byte[12];
		Arrays.fill(send, (byte) 0x00);
		send[0] = (byte) 0xCA;
		send[1] = (byte) 0x00;
		send[2] = (byte) 0x0C;
		send[3] = (byte) ((address & 0xFF000000) >> 24);
		send[4] = (byte) ((address & 0x00FF0000) >> 16);
		send[5] = (byte) ((address & 0x0000FF00) >> 8);
		send[6] = (byte) (address & 0x000000FF);
		send[7] = (byte) ((length & 0xFF000000) >> 24);
		send[8] = (byte) ((length & 0x00FF0000) >> 16);
		send[9] = (byte) ((length & 0x0000FF00) >> 8);
		send[10] = (byte) (length & 0x000000FF);
		for (int i = 0; i < 11; i++) {
			send[11] += send[i];
		}
		byte chksum = send[0];
		try {
			outputStream.write(send, 0, 12);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送C8命令
	 * @param startAddr
	 *            地址（系统32位整数）
	 * @param length
	 *            交换帧的数量
	 */
	public void sendCommandC8(int startAddr, int length) {
		// Same 12-byte layout as sendRangeRequest, but with opcode 0xC8.
		byte[] send = new byte[12];
		Arrays.fill(send, (byte) 0x00);
		send[0] = (byte) 0xC8;
		send[1] = (byte) 0x00;
		send[2] = (byte) 0x0C;
		send[3] = (byte) ((startAddr & 0xFF000000) >> 24);
		send[4] = (byte) ((startAddr & 0x00FF0000) >> 16);
		send[5] = (byte) ((startAddr & 0x0000FF00) >> 8);
		send[6] = (byte) (startAddr & 0x000000FF);
		send[7] = (byte) ((length & 0xFF000000) >> 24);
		send[8] = (byte) ((length & 0x00FF0000) >> 16);
		send[9] = (byte) ((length & 0x0000FF00) >> 8);
		send[10] = (byte) (length & 0x000000FF);
		for (int i = 0; i < 11; i++) {
			send[11] += send[i];
		}
		byte chksum = send[0];
		try {
			outputStream.write(send, 0, 12);
			try {
				// A 20 s pause on the reader thread; idleCount does not advance during it, so this
				// wait never counts toward the idle timeout.
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送一帧数据（C9）
	 * @param address
	 *            报文地址（系统32位整数）
	 * @param buff
	 *            发送缓冲区（字节数组）
	 */
	public void sendFrame(int address, byte[] buff) {
		// Bytes 1 and 2 carry the total frame length, which is the payload plus 8; for example, a
		// 4-byte payload gives 00 0C. The payload starts at byte 7 and the last byte is the sum.
		// Unlike the other senders, this method does not sleep.
		byte[] send = new byte[buff.length + 8];
		Arrays.fill(send, (byte) 0x00);
		send[0] = (byte) 0xC9;
		send[1] = (byte) (((buff.length + 8) & 0x0000FF00) >> 8);
		send[2] = (byte) ((buff.length + 8) & 0x000000FF);
		send[3] = (byte) ((address & 0xFF000000) >> 24);
		send[4] = (byte) ((address & 0x00FF0000) >> 16);
		send[5] = (byte) ((address & 0x0000FF00) >> 8);
		send[6] = (byte) (address & 0x000000FF);
		System.arraycopy(buff, 0, send, 7, buff.length);
		for (int i = 0; i < send.length - 1; i++) {
			send[send.length - 1] += send[i];
		}
		byte chksum = send[0];
		try {
			outputStream.write(send, 0, send.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendNextChunk() {
		// Sends at most 1024 bytes per frame, at chunk offset 12 + sentBytes. For example,
		// fileSize 2500 goes out as 1024, 1024 and 452 bytes, with progress 40, 81 and 100
		// percent. fileSize must be above 0, because the percentage divides by it.
		int dataSize = 1024;
		if ((fileSize - sentBytes) < 1024) {
			dataSize = fileSize - sentBytes;
		}
		byte[] data = new byte[dataSize];
		Arrays.fill(data, (byte) 0x00);
		System.arraycopy(fileData, sentBytes, data, 0, dataSize);
		sendFrame(baseAddress + chunkIndex * chunkSize + 3 *4 + sentBytes, data);
		sentBytes = sentBytes + dataSize;
		int percent = sentBytes * 100 / fileSize;
		// Progress is posted only when the whole percentage rises, which limits it to about 100
		// messages per run.
		if (percent > lastPercent) {
			sendProgress("", sentBytes, fileSize);
			lastPercent = percent;
		}
	}

	/**
	 * 发送文件大小
	 */
	private void sendFileSize(int startaddr) {
		// Writes fileSize as a big-endian 4-byte word at the given address.
		int size = fileSize;
		byte[] sizeArr = new byte[4];
		Arrays.fill(sizeArr, (byte) 0x00);
		sizeArr[0] = (byte) ((size & 0xFF000000) >> 24);
		sizeArr[1] = (byte) ((size & 0x00FF0000) >> 16);
		sizeArr[2] = (byte) ((size & 0x0000FF00) >> 8);
		sizeArr[3] = (byte) (size & 0x000000FF);
		sendFrame(startaddr, sizeArr);
	}

	/**
	 * 发送序列号
	 */
	private void sendSequence(int startaddr) {
		// sequence is the device's hex string. The incremented value keeps only its low 4 bytes,
		// so "0000000A" becomes 00 00 00 0B and "FFFFFFFF" wraps to 00 00 00 00.
		Long seqInt = Long.parseLong(sequence, 16);
		seqInt += 1;
		byte[] sizeArr = new byte[4];
		Arrays.fill(sizeArr, (byte) 0x00);
		sizeArr[0] = (byte) ((seqInt & 0xFF000000) >> 24);
		sizeArr[1] = (byte) ((seqInt & 0x00FF0000) >> 16);
		sizeArr[2] = (byte) ((seqInt & 0x0000FF00) >> 8);
		sizeArr[3] = (byte) (seqInt & 0x000000FF);
		sendFrame(startaddr, sizeArr);
	}
	/**
	 * notify the handler of the status(通知错误状态)
	 * @param status
	 *            status to send
	 */
	private void notifyStatus(int status) {
		int what = status;
		// A dropped connection replaces any status with 11.
		if (!socket.isConnected()) {
			what = 11;
			running = false;
		}
		BluetoothConnector.getInstance().getDataTransfer().setStart(true);
		// Mode 2 returns after the transfer flag is set again, keeping the streams and posting
		// nothing.
		if (mode == 2)return;
		inputStream = null;
		outputStream = null;
		// Notify the listener running completed
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			// The status goes in both what and arg1.
			msg.arg1 = what;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("DefaultLocale")
	public String toHex(byte b[]) {
		String headApperenc = "";
		int msize = b.length;
		for (int i = 0; i < msize; i++) {
			String tmp = Integer.toHexString(b[i] & 0xff);
			if (tmp.length() == 1) {
				headApperenc = headApperenc + "0" + tmp;
			} else {
				headApperenc = headApperenc + tmp;
			}
		}
		headApperenc = headApperenc.toUpperCase();
		return headApperenc;
	}

	/**
	 * notify the handler of the progress(通知进度)
	 */
	private void sendProgress(String Text, int current, int total) {
		// Progress uses what 10000 with a ProgressInfo in obj, or 11 if the socket has dropped.
		int what = 10000;
		if (!socket.isConnected()) {
			what = 11;
			running = false;
		}
		ProgressInfo pg = new ProgressInfo();
		pg.setText(Text);
		pg.setCurrent(current);
		pg.setTotal(total);
		// Notify the listener running completed
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = pg;
			handler.sendMessage(msg);
		}
	}


	@Override
	public String toString() {
		return super.toString();
	}

	private void reset() {
	}

	/**
	 * 通信部分初始化（连接文件模式）
	 * @param socket(蓝牙Socket)
	 * @param filename(文件路径)
	 * @param mode(模式)
	 * @param chunkIndex（分块下标）
	 * @param handler（处理者：分块结果通知回调）
	 */
	public void connectFile(BluetoothSocket socket, String filename, int mode, int chunkIndex, Handler handler) {
		// The transfer flag is cleared first, and notifyStatus sets it again when the run ends.
		// The run starts on a new thread, so this method returns at once.
		BluetoothConnector.getInstance().getDataTransfer().setStart(false);
		this.chunkIndex = chunkIndex;
		this.socket = socket;
		this.filePath = filename;
		this.mode = mode;
		this.handler = handler;
		thread = new Thread(this);
		thread.start();
	}


	/**
	 * 通信部分初始化（连接数据模式）
	 * @param socket(蓝牙Socket)
	 * @param data(数据)
	 * @param mode(模式)
	 * @param chunkIndex（分块下标）
	 * @param handler（处理者：分块结果通知回调）
	 */
	public void connectData(BluetoothSocket socket, byte[] data, int mode, int chunkIndex, Handler handler) {
		// Works like connectFile but keeps data for mode 1. filePath keeps its previous value, and
		// mode 1 uses data only when that path does not exist.
		BluetoothConnector.getInstance().getDataTransfer().setStart(false);
		this.chunkIndex = chunkIndex;
		this.socket = socket;
		this.pendingData = data;
		this.mode = mode;
		this.handler = handler;
		thread = new Thread(this);
		thread.start();
	}
	/**
	 * 发送握手帧
	 */
	private void sendHandshake() {
		// A 10-byte 0xC1 frame used by mode 2; the run ends when the plain 5-byte ack arrives.
		byte[] sending = new byte[10];// 0xAA "RESET"
		Arrays.fill(sending, (byte) 0x00);
		sending[0] = (byte) 0xC1;
		sending[1] = (byte) 0x00;
		sending[2] = (byte) 0x0A;
		sending[3] = (byte) 0xAA;
		sending[4] = (byte) 0x52;
		sending[5] = (byte) 0x45;
		sending[6] = (byte) 0x53;
		sending[7] = (byte) 0x45;
		sending[8] = (byte) 0x54;
		for (int i = 0; i < 9; i++) {
			sending[9] += sending[i];
		}
		byte chksum = sending[0];
		try {
			outputStream.write(sending, 0, 10);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Public and mutable; checkChunk accepts indices 0 to maxFrames - 1.
	 */
	public static int maxFrames = 8;
	/**
	 * 同一个线程中进行文件上传、连接
	 */
	@Override
	public void run() {
		// Per-session counters are reset here, but phase, subPhase and packetSize keep their
		// values from the previous run on this singleton.
		idleCount = 0;
		try {
			running = true;
			sentBytes = 0;
			fileSize = 0;
			statusCode = -1;
			lastPercent = -1;
			// Without a connected socket the status is 11, and the loop below never starts.
			if (null != socket && socket.isConnected()) {
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			} else {
				// BLE没有成功连接
				running = false;
				statusCode = 11;
			}
			// Clears bytes that an earlier session left in the shared buffer.
			ReceiveBuffer.clear();
			if (mode == 0) {
				File fileTmp = new File(filePath);
				if (!fileTmp.exists()) {
					// 文件不存在
					running = false;
					statusCode = 10;
				} else {
					FileInputStream fis = new FileInputStream(fileTmp);
					// The size comes from available() and the whole file is read in one call; the
					// digest is computed only when that read returns the full size.
					fileSize = fis.available();
					fileData = new byte[fileSize];
					Arrays.fill(fileData, (byte) 0x00);
					int ret = fis.read(fileData);
					if (ret == fileSize) {
						fileSize = fileData.length;
						// File bytes are XOR-decoded in place before the digest, so both the
						// digest and the frames sent cover the decoded bytes.
						CipherUtil.xorDecode(fileData, fileSize);
						fileDigest = DataStreamView.checksum(fileData);
						digestHex = toHex(fileDigest);
					}
					sendFileStart();
				}
			} else if (mode == 1) {
				File fileTmp = new File(filePath);
				if (!fileTmp.exists()) {
					// 文件不存在的话，直接使用传入的数据
					if (pendingData == null || pendingData.length <= 0) {
						// 文件不存在时，内存中无可用数据
						running = false;
						statusCode = 10;
					} else {
						fileData = pendingData;
						fileSize = fileData.length;
						fileDigest = DataStreamView.checksum(fileData);
						digestHex = toHex(fileDigest);
						sendFileStart();
					}
				} else {
					// Release builds read an AES-encrypted file and fall back to an empty array on
					// failure; other builds parse text with ConfigStore.parseBytes.
					if (DebugModeChecker.getInstance().isReleaseMode()) {
						// 发布模式：读取并解密文件
						fileData = CipherUtil.readEncryptedFile(filePath);
						if (null == fileData) {
							fileData = new byte[0];
						}
					} else {
						// 非发布模式：读取文本并转换为字节
						fileText = FileReader.readText(filePath, "");
						fileData = ConfigStore.parseBytes(fileText);
					}
					fileSize = fileData.length;
					fileDigest = DataStreamView.checksum(fileData);
					digestHex = toHex(fileDigest);
					sendFileStart();
				}
			} else if (mode == 2) {
				sendHandshake();
			}
			byte[] buf = new byte[128]; // 定义一个buf， 大小为128个字节
			int t = 0; // 循环计数器
			int recBytes = 0; // 接收字节数
			// Cleared again here, after the opening frame has been sent.
			BluetoothConnector.getInstance().getDataTransfer().setStart(false);
			// 读取循环
			while (running) {
				if (!socket.isConnected()) {
					statusCode = 11;
					running = false;
					break;
				}
				Arrays.fill(buf, (byte) 0x00); // 将buf中的内容清零
				// Polls without blocking: it reads only when bytes are available and otherwise
				// sleeps 50 ms.
				if (inputStream.available() > 0) {
					idleCount = 0;
					// Reads at most 128 bytes; ReceiveBuffer drops any append that would take it
					// past 128.
					recBytes = inputStream.read(buf); // 读取字节流到buf中
					int i = handleIncoming(t, recBytes, buf);
					if (i == 99) {
						t++;
					}
				} else {
					idleCount++;
					if (idleCount < 300) {
						if (idleCount > 50) {
							int c = (idleCount % 10);
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						statusCode = 15;
						running = false;
						break;
					}
				}
			}
			// Reports the final status; a loop that stopped without setting one, such as a
			// negative chunkIndex in checkChunk, posts -1.
			notifyStatus(statusCode);
			BluetoothConnector.getInstance().getDataTransfer().setStart(true);
		} catch (IOException e) {
			e.printStackTrace();
			running = false;
			// An IOException from the streams or the file ends the run with status 16.
			notifyStatus(16);
		}
	}
}
