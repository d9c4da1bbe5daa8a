package com.jallalor.mds.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.xml.model.ParamInfo;

import org.junit.Test;

/**
 * The checks and attribute readings the diagnosis screens rest on: the VIN a user types
 * (VehicleRightActivity, AnalyseActivity also ask for 17 characters), names and addresses of
 * the profile screens, numeric inputs of MDSListDlgNew, and the align / enable / selected
 * attributes of the function files' controls.
 */
public class ConfigStoreTest {

    @Test
    public void vinCharactersFollowTheVinAlphabet() {
        assertFalse(ConfigStore.hasInvalidVinChars("LSVAB2BR0AN012345"));
        assertFalse(ConfigStore.isInvalidVin("1HGCM82633A004352"));
        // I, O and Q are not VIN letters; nor are lower case, spaces or signs.
        assertTrue(ConfigStore.isInvalidVin("LSVAB2BR0AN01234O"));
        assertTrue(ConfigStore.isInvalidVin("LSVAB2BRIAN012345"));
        assertTrue(ConfigStore.isInvalidVin("LSVAB2BRQAN012345"));
        assertTrue(ConfigStore.isInvalidVin("lsvab2br0an012345"));
        assertTrue(ConfigStore.isInvalidVin("LSVAB2BR 0AN01234"));
        assertTrue(ConfigStore.isInvalidVin("LSVAB2BR-0AN01234"));
    }

    @Test
    public void profileTextsRefuseSymbolsButTakeAnyScript() {
        assertFalse(ConfigStore.containsSpecialSymbol("深圳市南山区 科技园 12号"));
        assertFalse(ConfigStore.containsSpecialSymbol("Garage Müller 3"));
        assertTrue(ConfigStore.containsSpecialSymbol("Shop<script>"));
        assertTrue(ConfigStore.containsSpecialSymbol("a@b"));
        assertTrue(ConfigStore.containsSpecialSymbol("维修厂#1"));
    }

    @Test
    public void numericInputsAndFileNames() {
        assertTrue(ConfigStore.isNumeric("0123"));
        assertTrue(ConfigStore.isNumeric(""));
        assertFalse(ConfigStore.isNumeric("12.5"));
        assertFalse(ConfigStore.isNumeric("-1"));
        assertFalse(ConfigStore.isNumeric(" 1"));

        assertTrue(ConfigStore.isValidFileName("front_left-2"));
        assertTrue(ConfigStore.isValidFileName("前轮"));
        for (String bad : new String[] {"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b", "a b"}) {
            assertFalse(bad, ConfigStore.isValidFileName(bad));
        }
    }

    @Test
    public void controlAttributesOfTheFunctionFiles() {
        assertEquals(0, ConfigStore.toAlign(null));
        assertEquals(0, ConfigStore.toAlign("left"));
        assertEquals(1, ConfigStore.parseAlign("center"));
        assertEquals(2, ConfigStore.parseAlign("right"));
        assertEquals(2, ConfigStore.toAlign("2"));

        // Controls are enabled unless told otherwise; items are selected only when told so.
        assertTrue(ConfigStore.parseEnable(null));
        assertTrue(ConfigStore.parseEnable("true"));
        assertFalse(ConfigStore.parseEnable("FALSE"));
        assertFalse(ConfigStore.parseEnable("0"));
        assertFalse(ConfigStore.parseSelected(null));
        assertTrue(ConfigStore.parseSelected("True"));
        assertTrue(ConfigStore.toBoolean("1"));
        assertFalse(ConfigStore.toBoolean("yes"));

        assertEquals(12, ConfigStore.toInt(" 12 "));
        assertEquals(0, ConfigStore.toInt(null));
        assertEquals(0, ConfigStore.toInt("x"));
    }

    @Test
    public void engineParamsAreReadFromTheirJson() {
        ParamInfo param = ConfigStore.parseParamInfo("{\"type\":21,\"value\":\"SUB\"}");
        assertEquals(21, param.getType());
        assertEquals("SUB", param.getValue());
        assertEquals(0, ConfigStore.toByteArray(new String[] {""})[0]);
        assertEquals((byte) 0xab, ConfigStore.toByteArray(new String[] {"1", "ab"})[1]);
    }
}
