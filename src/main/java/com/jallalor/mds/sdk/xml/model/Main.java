/*
 * The root of a main definition: the top MDSMenu, callFunctionId, callFunction and a list of
 * include file names. Only the main menu can be read back; the other fields have setters only.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.List;

public class Main implements java.io.Serializable {
    private String callFunctionId;
    private String callFunction;
    private MDSMenu mainMenu;
    private List<String> listIncludeFile;

    public MDSMenu getMainMenu() {
        return mainMenu;
    }

    public void setCallFunctionId(String callFunctionId) {
        this.callFunctionId = callFunctionId;
    }

    public void setCallFunction(String callFunction) {
        this.callFunction = callFunction;
    }

    public void setMainMenu(MDSMenu mainMenu) {
        this.mainMenu = mainMenu;
    }

    public void setListIncludeFile(List<String> listIncludeFile) {
        this.listIncludeFile = listIncludeFile;
    }
}
