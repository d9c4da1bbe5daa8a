package com.jallalor.mds.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.datatransfer.TransferController;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The VCI firmware update: the command handshake answered with the VCI's frames (FrameChecker),
 * the image sent by YModem, and how the session ends, with the link replaced by a recording
 * TransferController.
 */
@RunWith(RobolectricTestRunner.class)
public class VciUpdateManager2Test {

    private static final byte[] ACK_FRAME = {0x05, 0x00, 0x06, 0x4F, 0x4B, (byte) 0xA5};
    private static final byte[] NAK_FRAME = {0x00, 0x00, 0x05, 0x02, 0x07};
    private static final byte[] ERROR_FRAME = {0x00, 0x00, 0x05, 0x01, 0x06};
    private static final byte[] PING_FRAME = {0x00, 0x00, 0x05, 0x00, 0x05};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VciUpdateManager2 manager;
    private Link link;
    private IReceiveDataListener previous;
    private int finished;
    private File image;

    /** The link to the VCI: records what is sent and which listener and mode are set. */
    private static class Link implements TransferController {
        final List<byte[]> sent = new ArrayList<>();
        IReceiveDataListener listener;
        boolean ymodem;
        boolean down;

        @Override
        public IReceiveDataListener getReceiveDataListener() {
            return listener;
        }

        @Override
        public boolean isRunning() {
            return true;
        }

        @Override
        public boolean sendDataToDevice(byte[] data, int length) {
            if (down) {
                return false;
            }
            sent.add(Arrays.copyOf(data, length));
            return true;
        }

        @Override
        public void setReceiveDataListener(IReceiveDataListener listener) {
            this.listener = listener;
        }

        @Override
        public void setStart(boolean flag) {
        }

        @Override
        public void setYmodemMode(boolean flag) {
            ymodem = flag;
        }

        @Override
        public void start(InputStream inputStream, OutputStream outputStream, IReceiveDataListener listener) {
        }

        @Override
        public void stop() {
        }

        @Override
        public void start(IReceiveDataListener listener) {
        }
    }

    @Before
    public void setUp() throws Exception {
        manager = VciUpdateManager2.getInstance();

        link = new Link();
        previous = (data, length) -> {
        };
        link.listener = previous;

        // the image as the firmware store keeps it, with its already prepared working copy
        image = folder.newFile("V2.1");
        byte[] body = new byte[1500];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(image.getPath() + ".tmp")) {
            out.write(body);
        }
        FirmwareInfo sdk = new FirmwareInfo();
        sdk.setFileName("V2.1");
        sdk.setFileType("SDK");
        sdk.setBaseVersion("PCB-A");
        sdk.setFilePath(image.getPath());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setActivity(activity).setTransfer(link).setFirmwareFiles(Collections.singletonList(sdk))
                .setSkipCallback(false).setCallback(() -> finished++);
    }

    private static byte[] vciInfo(String pcb, String sdk, String app) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xC4);
        out.write(0x00);
        out.write(0x00);
        for (String field : new String[]{pcb, "", sdk, app, ""}) {
            out.write(field.length());
            out.write(field.getBytes(), 0, field.length());
        }
        byte[] frame = out.toByteArray();
        frame[2] = (byte) frame.length;
        return frame;
    }

    private void reply(byte... frame) {
        manager.receiveData(frame, frame.length);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** start() asks the VCI for its versions 30 ms later on the main thread. */
    private void startSession() {
        manager.start();
        assertTrue(manager.isUpdating());
        assertSame(manager, link.listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, link.sent.size());
    }

    @Test
    public void olderSdkIsFlashedByYModemAndTheSessionFinishes() throws Exception {
        startSession();
        reply(vciInfo("PCB-A", "V2.0", "A1.0"));
        assertEquals("V2.0", manager.getVciInfo().getSdkVersion());
        // UPDATE, AA, RESTART and FORCE are each sent after the ACK of the one before
        reply(ACK_FRAME);
        reply(PING_FRAME);
        reply(ACK_FRAME);
        reply(ACK_FRAME);
        assertFalse(link.ymodem);
        reply(ACK_FRAME);
        assertTrue(link.ymodem);
        int commands = link.sent.size();
        assertEquals(6, commands);

        // the VCI asks for the file with 'C': block 0 carries the name and the size
        reply((byte) 0x43);
        byte[] block0 = link.sent.get(commands);
        assertEquals(133, block0.length);
        assertEquals(0x01, block0[0]);
        assertEquals("V2.1.bin\u00001500\u0000", new String(block0, 3, 14));

        // ACK and 'C' arriving as two frames count as one answer
        reply((byte) 0x06);
        assertEquals(commands + 1, link.sent.size());
        reply((byte) 0x43);
        byte[] block1 = link.sent.get(commands + 1);
        assertEquals(1029, block1.length);
        assertEquals(0x02, block1[0]);
        assertEquals(1, block1[1]);
        assertEquals((byte) 0xFE, block1[2]);
        assertEquals(0, block1[3]);
        assertEquals((byte) 255, block1[3 + 255]);

        reply((byte) 0x06);
        byte[] block2 = link.sent.get(commands + 2);
        assertEquals(2, block2[1]);
        assertEquals((byte) (1024 % 256), block2[3]);
        assertEquals(0x1A, block2[3 + 476]);

        reply((byte) 0x06);
        assertArrayEquals(new byte[]{0x04}, link.sent.get(commands + 3));
        reply((byte) 0x06);
        assertEquals(133, link.sent.get(commands + 4).length);
        assertEquals(0, link.sent.get(commands + 4)[3]);
        reply((byte) 0x06);
        // the image is sent: YModem mode is left, START_PROGRAM goes out and the working copy is gone
        assertFalse(link.ymodem);
        assertEquals(commands + 6, link.sent.size());
        assertFalse(new File(image.getPath() + ".tmp").exists());
        assertEquals(0, finished);

        reply(ACK_FRAME);
        assertEquals(1, finished);
        assertFalse(manager.isUpdating());
        assertSame(previous, link.listener);
    }

    @Test
    public void startProgramThatCannotBeSentFailsTheSession() throws Exception {
        startSession();
        reply(vciInfo("PCB-A", "V2.0", "A1.0"));
        for (int i = 0; i < 4; i++) {
            reply(ACK_FRAME);
        }
        reply((byte) 0x43);
        reply((byte) 0x06);
        reply((byte) 0x43);
        for (int i = 0; i < 3; i++) {
            reply((byte) 0x06);
        }
        // the link drops as the image ends: START_PROGRAM cannot go out
        link.down = true;
        reply((byte) 0x06);
        assertFalse(manager.isUpdating());
        assertSame(previous, link.listener);
        assertEquals(0, finished);
    }

    @Test
    public void upToDateVciFinishesWithoutDownload() throws Exception {
        startSession();
        reply(vciInfo("PCB-A", "V2.1", "A1.0"));
        assertEquals(1, link.sent.size());
        assertEquals(1, finished);
        assertFalse(manager.isUpdating());
        assertSame(previous, link.listener);
    }

    @Test
    public void frameEndingBeforeTheSdkVersionFinishesWithoutFlashing() throws Exception {
        startSession();
        // the frame stops after the board version: no SDK or APP version follows
        reply(Arrays.copyOf(vciInfo("PCB-A", "V2.0", "A1.0"), 10));
        assertEquals(1, link.sent.size());
        assertEquals(1, finished);
        assertFalse(manager.isUpdating());
    }

    @Test
    public void imageForAnotherBoardIsNotFlashed() throws Exception {
        startSession();
        reply(vciInfo("PCB-B", "V1.0", "A1.0"));
        assertEquals(1, link.sent.size());
        assertEquals(1, finished);
    }

    @Test
    public void refusedVersionRequestFailsTheSession() throws Exception {
        startSession();
        reply(NAK_FRAME);
        assertFalse(manager.isUpdating());
        assertSame(previous, link.listener);
        assertEquals(0, finished);
        assertEquals(1, link.sent.size());
    }

    @Test
    public void errorDuringHandshakeFailsAndStopsSending() throws Exception {
        startSession();
        reply(vciInfo("PCB-A", "V2.0", "A1.0"));
        reply(ACK_FRAME);
        reply(ERROR_FRAME);
        assertFalse(manager.isUpdating());
        assertSame(previous, link.listener);
        assertFalse(link.ymodem);
        assertEquals(0, finished);
        int sent = link.sent.size();
        reply((byte) 0x43);
        assertEquals(sent, link.sent.size());
    }

    @Test
    public void emptyFirmwareListFinishesAtOnce() {
        manager.setFirmwareFiles(new ArrayList<FirmwareInfo>());
        manager.start();
        assertEquals(1, finished);
        assertFalse(manager.isUpdating());
        assertTrue(link.sent.isEmpty());
    }
}
