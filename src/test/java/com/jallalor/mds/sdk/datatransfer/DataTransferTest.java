/*
 * Feeds bytes to StreamTransfer and checks the frames its listener receives. The bytes come either
 * through piped streams that stand in for the VCI link or from direct calls to
 * analyzeReceivedData. In the first test the listener passes frames on to DataTransferService, and
 * recv then returns their payloads; recvGivesWholeRepliesOnly fills the service with receiveData
 * directly. TPMSDevice is a process-wide singleton, so setUp switches it on and tearDown clears
 * its data flag again.
 */
package com.jallalor.mds.sdk.datatransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.tpms.TPMSDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bytes from the VCI link (USB or Bluetooth stream, BLE notifications) cut into frames by their
 * 3-byte header, handed to DataTransferService and read back by the protocol through recv.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTransferTest {

    private DataTransferService service;
    private StreamTransfer transfer;

    @Before
    public void setUp() {
        // setupService runs the service through its creation lifecycle before each test.
        service = Robolectric.setupService(DataTransferService.class);
        // the serial-port (TPMS) link reads the buffer without a Bluetooth or USB connection
        TPMSDevice.getInstance().setTpmsData(true);
        TPMSDevice.getInstance().setOnLine(true);
    }

    @After
    public void tearDown() {
        TPMSDevice.getInstance().setTpmsData(false);
        if (transfer != null) {
            // Stops the reading thread of any transfer that a stream test started.
            transfer.stop();
        }
    }

    /** Keeps a copy of each frame: the receiver hands over its shared buffer. */
    private static class Frames implements IReceiveDataListener {
        /**
         * Written by the transfer's reading thread in the stream tests; the latch tells the test
         * when enough frames have arrived.
         */
        final List<byte[]> frames = new ArrayList<>();
        final CountDownLatch latch;

        Frames(int count) {
            latch = new CountDownLatch(count);
        }

        @Override
        public synchronized void receiveData(byte[] data, int length) {
            // Copies only length bytes, because the array passed in can be longer and is reused
            // for the next frame.
            frames.add(Arrays.copyOf(data, length));
            latch.countDown();
        }
    }

    /**
     * Lets tests write bytes above 0x7F as ints. The cast keeps the low 8 bits, so 0xA1 becomes
     * -95.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void streamFramesReachTheProtocolWithoutHeaderAndChecksum() throws Exception {
        PipedOutputStream device = new PipedOutputStream();
        // The 4096-byte pipe buffer holds every test write, so device.write never blocks waiting
        // for the reader.
        PipedInputStream in = new PipedInputStream(device, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transfer = new StreamTransfer();
        CountDownLatch delivered = new CountDownLatch(2);
        // The latch expects two deliveries, one per reply.
        transfer.start(in, out, (data, length) -> {
            service.receiveData(data, length);
            delivered.countDown();
        });

        // one reply split over two reads, then a second reply
        device.write(bytes(0xA1, 0x00));
        device.flush();
        // The pause lets the reader take the first two header bytes on their own, so the rest of
        // the header arrives in a later read.
        Thread.sleep(50);
        // The first frame is 0xA1 0x00 0x08 followed by five more bytes, eight in all. The second,
        // 0xA2 0x00 0x05 0x55 0x6F, is five bytes, so the header's length field counts the whole
        // frame.
        device.write(bytes(0x08, 0x11, 0x22, 0x33, 0x44, 0x5C, 0xA2, 0x00, 0x05, 0x55, 0x6F));
        device.flush();
        assertTrue(delivered.await(5, TimeUnit.SECONDS));

        // recv drops the three header bytes and the last byte, so the 8-byte frame yields 4 bytes
        // and the 5-byte frame yields 1.
        assertArrayEquals(bytes(0x11, 0x22, 0x33, 0x44), service.recv(4, 1000));
        assertArrayEquals(bytes(0x55), service.recv(1, 1000));

        // The second argument limits how many bytes go out, so only 0x01 0x02 reach the stream.
        assertTrue(transfer.sendDataToDevice(bytes(0x01, 0x02, 0x03), 2));
        assertArrayEquals(bytes(0x01, 0x02), out.toByteArray());
    }

    @Test
    public void severalFramesInOneChunkAndHeadersSplitAnywhere() {
        StreamTransfer receiver = new StreamTransfer();
        Frames frames = new Frames(3);
        receiver.setReceiveDataListener(frames);
        // Three frames of 5, 4 and 6 bytes back to back; bytes 1 and 2 of each header give the
        // length of the whole frame.
        byte[] stream = bytes(0xA1, 0x00, 0x05, 0x01, 0x02, 0xA2, 0x00, 0x04, 0x03, 0xA3, 0x00, 0x06, 0x04, 0x05, 0x06);
        // BLE notifications arrive in pieces of any size
        receiver.analyzeReceivedData(Arrays.copyOfRange(stream, 0, 1), 1);
        // This piece ends with 0xA2 0x00, inside the second header, so the receiver has to keep
        // that partial header until the next chunk arrives.
        receiver.analyzeReceivedData(Arrays.copyOfRange(stream, 1, 7), 6);
        receiver.analyzeReceivedData(Arrays.copyOfRange(stream, 7, 15), 8);

        // Unlike recv, the listener gets each frame whole, header included.
        assertEquals(3, frames.frames.size());
        assertArrayEquals(bytes(0xA1, 0x00, 0x05, 0x01, 0x02), frames.frames.get(0));
        assertArrayEquals(bytes(0xA2, 0x00, 0x04, 0x03), frames.frames.get(1));
        assertArrayEquals(bytes(0xA3, 0x00, 0x06, 0x04, 0x05, 0x06), frames.frames.get(2));
    }

    @Test
    public void impossibleLengthIsDroppedAndTheNextFrameStillParses() {
        StreamTransfer receiver = new StreamTransfer();
        Frames frames = new Frames(1);
        receiver.setReceiveDataListener(frames);
        // A length of 3 covers only the header, and 0x0401 in the next chunk is also expected to
        // be dropped; neither reaches the listener.
        receiver.analyzeReceivedData(bytes(0xA1, 0x00, 0x03, 0x09), 4);
        receiver.analyzeReceivedData(bytes(0xA1, 0x04, 0x01, 0x09, 0x09), 5);
        assertEquals(0, frames.frames.size());

        // A frame with a valid length after the dropped ones still parses from its first byte, so
        // the receiver has not lost step.
        receiver.analyzeReceivedData(bytes(0xA1, 0x00, 0x04, 0x07), 4);
        assertEquals(1, frames.frames.size());
        assertArrayEquals(bytes(0xA1, 0x00, 0x04, 0x07), frames.frames.get(0));
    }

    @Test
    public void ymodemModePassesRawBytes() throws Exception {
        PipedOutputStream device = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(device, 4096);
        transfer = new StreamTransfer();
        Frames frames = new Frames(1);
        // Set before start, so the very first bytes read already bypass framing.
        transfer.setYmodemMode(true);
        transfer.start(in, new ByteArrayOutputStream(), frames);
        device.write(bytes(0x06, 0x43));
        device.flush();
        assertTrue(frames.latch.await(5, TimeUnit.SECONDS));
        // Delivered as a single frame exactly as written, with no header parsing.
        assertArrayEquals(bytes(0x06, 0x43), frames.frames.get(0));
    }

    @Test
    public void recvGivesWholeRepliesOnly() {
        // a reply starting with 0 is kept whole
        service.receiveData(bytes(0x00, 0x00, 0x05, 0x01, 0x02), 5);
        // Asking for more bytes than the buffer holds returns an empty array rather than a partial
        // read.
        assertEquals(0, service.recv(6, 50).length);
        // Here the header bytes stay in the buffer, and recv hands the frame out in the sizes
        // requested.
        assertArrayEquals(bytes(0x00, 0x00, 0x05), service.recv(3, 50));
        assertArrayEquals(bytes(0x01, 0x02), service.recv(2, 50));

        TPMSDevice.getInstance().setOnLine(false);
        // With the TPMS device set offline, a frame handed in gives recv nothing.
        service.receiveData(bytes(0xA1, 0x00, 0x05, 0x01, 0x9F), 5);
        assertEquals(0, service.recv(1, 50).length);
    }
}
