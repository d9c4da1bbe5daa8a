/*
 * Tests write a tab-separated string table into a temporary folder and check loading, translation
 * in StrTableUtils.language, and fallback to the key. They also check the brand menu parser that
 * turns menu elements into VehicleGroup entries with captions from that table. language is static,
 * so tearDown sets it back to Chinese.
 */
package com.jallalor.mds.sdk.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The string table of a vehicle (StrTable.txt: id, Chinese, English by tabs) and the brand menu
 * parser that translates its captions through it.
 */
@RunWith(RobolectricTestRunner.class)
public class StrTableUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        StrTableUtils.language = "zh_CN";
    }

    private File write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * The lines are S1 with a byte-order mark, S2 with literal backslash-n pairs, S3 with only two
     * fields, and S1 again. Loading gives two entries: S1 holds the second S1 line, and S3 is
     * dropped.
     */
    private Map<String, StrTable> table() throws Exception {
        write("StrTable.txt", "\ufeffS1\t开始\tStart\nS2\t第一行\\n第二行\tLine one\\nLine two\n"
                + "S3\tonly two\nS1\t重新开始\tRestart\n");
        return StrTableUtils.loadStrTable(tmp.getRoot().getPath(), "StrTable.txt", false);
    }

    @Test
    public void loadsTheTableAndTranslatesInTheChosenLanguage() throws Exception {
        Map<String, StrTable> map = table();

        // The BOM of the first line is not part of the first id; a short line is skipped and a
        // repeated id keeps its last line.
        assertEquals(2, map.size());
        assertEquals("重新开始", StrTableUtils.translate(map, "S1"));
        // The two-character backslash-n in the file becomes a real line break in the text.
        assertEquals("第一行\n第二行", StrTableUtils.translate(map, "S2"));
        StrTableUtils.language = "en_US";
        assertEquals("Line one\nLine two", StrTableUtils.translate(map, "S2"));
        // S3 was skipped at load, so the key itself comes back.
        assertEquals("S3", StrTableUtils.translate(map, "S3"));
        StrTableUtils.language = "de_DE";
        // A language that is neither Chinese nor English gives the key.
        assertEquals("S1", StrTableUtils.translate(map, "S1"));
    }

    @Test
    public void missingFilesKeysAndTablesFallBackToTheKey() throws Exception {
        // A missing file gives an empty map, not null.
        assertTrue(StrTableUtils.loadStrTable(tmp.getRoot().getPath(), "StrTable.txt", false).isEmpty());
        assertEquals("", StrTableUtils.translate(null, null));
        assertEquals("S9", StrTableUtils.translate(null, "S9"));
        // A key the table lacks still gives a StrTable whose id is the key, but a null table gives
        // an empty id.
        assertEquals("S9", StrTableUtils.getTable(table(), "S9").getId());
        assertEquals("", StrTableUtils.getTable(null, "S9").getId());
    }

    @Test
    public void aFileNameInThePathIsReadToo() throws Exception {
        table();
        // With a null name, the path itself is taken as the file to read.
        Map<String, StrTable> map = StrTableUtils.loadStrTable(
                new File(tmp.getRoot(), "StrTable.txt").getPath(), null, false);
        assertEquals("Restart", map.get("S1").getStrEnglish());
    }

    @Test
    public void aBareFileNameWithoutFolderIsLoadedWithoutACrash() {
        assertTrue(StrTableUtils.loadStrTable("NoStrTable.txt", null, false).isEmpty());
    }

    @Test
    public void encryptedTablesThatCannotBeDecryptedGiveNoTexts() throws Exception {
        table();
        // The plain file cannot be decrypted, so the result is empty.
        assertTrue(StrTableUtils.loadStrTable(tmp.getRoot().getPath(), "StrTable.txt", true).isEmpty());
        // The temporary plain copy is never left behind.
        assertTrue(!new File(tmp.getRoot(), "StrTable.tmp").exists());
    }

    @Test
    public void brandMenuGroupsTakeTheirCaptionsFromTheTable() throws Exception {
        Map<String, StrTable> map = table();
        File menu = write("Menu.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<menus>\n"
                + "<menu caption=\"S1\" icon=\"a.png\" path=\"China\" type=\"1\"/>\n"
                + "<menu caption=\"S7\" path=\"Asia\"/>\n"
                + "</menus>\n");

        // Groups are named by their position in the file, 0 and 1. type comes from the attribute
        // and stays null where it is absent.
        List<VehicleGroup> groups = new MenuParser(map).parseFileWithType(menu.getPath());

        assertEquals(2, groups.size());
        assertEquals("0", groups.get(0).getName());
        assertEquals("重新开始", groups.get(0).getCaption());
        assertEquals("Restart", groups.get(0).getCaptionStr().getStrEnglish());
        assertEquals("China", groups.get(0).getPath());
        assertEquals("1", groups.get(0).getType());
        assertEquals("1", groups.get(1).getName());
        // A key the table lacks keeps its id in the caption table.
        assertEquals("S7", groups.get(1).getCaptionStr().getId());
        assertNull(groups.get(1).getType());
    }

    @Test
    public void aBrokenMenuFileKeepsTheGroupsClosedBeforeTheFault() throws Exception {
        // The second menu element is never closed.
        File menu = write("Menu.xml", "<menus><menu caption=\"S1\" path=\"A\"></menu><menu caption=\"S2\" path=\"B\">");
        // Only the group completed before the parse error is returned.
        List<VehicleGroup> groups = new MenuParser(table()).parseFile(menu.getPath());
        assertEquals(1, groups.size());
        assertEquals("A", groups.get(0).getPath());

        // A missing file gives null here, unlike loadStrTable's empty map.
        assertNull(new MenuParser(table()).parseFile(new File(tmp.getRoot(), "none.xml").getPath()));
    }
}
