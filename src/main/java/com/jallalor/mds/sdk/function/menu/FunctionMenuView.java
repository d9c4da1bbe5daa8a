/*
 * Callbacks through which FunctionMenuPresenter shows loading, delivers the first list with the
 * VIN, and refreshes the list.
 */
package com.jallalor.mds.sdk.function.menu;

import java.util.List;

public interface FunctionMenuView {
    void showFunctionList(List<FunctionTreeNode> functionList, String vin);
    void updateFunctionList(List<FunctionTreeNode> functionList);
    void showLoading();
}
