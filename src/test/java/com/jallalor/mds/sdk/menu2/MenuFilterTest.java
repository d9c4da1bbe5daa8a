package com.jallalor.mds.sdk.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MDSMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The menus a scan-function entry of the engine's data stands for, after the permission filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuFilterTest {

    @Test
    public void scanFunctionMenuWithoutChildrenGivesAnEmptyList() {
        FunctionList.init();
        MDSMenu menu = new MDSMenu();
        menu.setID("SCAN");
        FunctionList.getMapMenu().put("SCAN", menu);
        UiShowData data = new UiShowData();
        data.setVectorValue(Collections.singletonList("{\"type\":21,\"value\":\"SCAN\"}"));

        List<List<MDSMenu>> filtered = new ArrayList<>();
        new MenuFilter(data, filtered::add).filterMenus(data, 1);

        assertEquals(1, filtered.size());
        assertTrue(filtered.get(0).isEmpty());
    }
}
