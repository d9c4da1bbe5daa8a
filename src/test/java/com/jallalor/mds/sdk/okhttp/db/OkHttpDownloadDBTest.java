package com.jallalor.mds.sdk.okhttp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.model.Progress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The progress rows every download keeps in okhttp_download.db: stored by tag, found again,
 * replaced on each change and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpDownloadDBTest {

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshApp();
    }

    private static Progress progress(String tag, int status) {
        Progress p = new Progress();
        p.tag = tag;
        p.url = "http://files.test/" + tag;
        p.status = status;
        p.totalSize = 100;
        p.currentSize = 40;
        p.fileVersion = "V1.0";
        return p;
    }

    @Test
    public void rowsAreStoredFoundReplacedAndDeleted() {
        OkHttpDownloadDB db = OkHttpDownloadDB.getInstance();
        db.replace(progress("A", Progress.LOADING));
        db.replace(progress("B", Progress.PAUSE));

        Progress a = db.get("A");
        assertEquals(Progress.LOADING, a.status);
        assertEquals(40, a.currentSize);
        assertEquals("V1.0", a.fileVersion);
        assertEquals(2, db.getAll().size());

        a.status = Progress.FINISH;
        a.currentSize = 100;
        db.replace(a);
        assertEquals(Progress.FINISH, db.get("A").status);
        assertEquals(100, db.get("A").currentSize);
        assertEquals(2, db.getAll().size());

        db.delete("A");
        assertNull(db.get("A"));
        assertEquals(Progress.PAUSE, db.get("B").status);
    }

    @Test
    public void unknownTagFindsNothing() {
        assertNull(OkHttpDownloadDB.getInstance().get("missing"));
        OkHttpDownloadDB.getInstance().delete("missing");
        assertEquals(0, OkHttpDownloadDB.getInstance().getAll().size());
    }
}
