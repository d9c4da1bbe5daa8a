package com.jallalor.mds.sdk.protocol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.xml.model.VCICfg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The protocol library (stand-in built from stubs/src/main/c) with no VCI adapter attached:
 * registration goes through, calls come back without data.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void preparedLibraryRegistersAndItsCopyIsRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new File(tmp.getRoot(), "libprotocol.so").createNewFile());

        // No so path configured: libprotocol.so of the decrypt folder is copied, registered, deleted.
        boolean loaded = ProtocolLibLoader.getInstance().setContext(context)
                .prepareLibrary(new VCICfg(), "", tmp.getRoot().getPath());

        assertTrue(loaded);
        assertFalse(new File(context.getFilesDir(), "libprotocol.so").exists());
    }

    @Test
    public void callWithoutAdapterLeavesTheReplyEmpty() {
        ByteArray recv = new ByteArray();

        ButtonStatus.getInstance().dispatchStatus("SetButtonStatus", recv);

        assertNull(recv.getData());
        // The round was still opened: buttons are collected afterwards.
        assertTrue(ButtonStatus.getInstance().addButton("b1"));
    }
}
