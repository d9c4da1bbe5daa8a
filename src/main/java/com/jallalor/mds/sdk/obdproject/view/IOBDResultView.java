/*
 * Receives the presenter's results. showLoadFinish gets the display groups, the raw data-stream
 * list and whether any data stream was read; showNODtaSteam follows when none was.
 */
package com.jallalor.mds.sdk.obdproject.view;

import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.obdproject.anche.AnCheGroupResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the parsed result of an OBD scan.
 */
public interface IOBDResultView {

    void showLoadFinish(List<AnCheGroupResult> groups, ArrayList<DataStreamInfo> list, boolean hasDataStream);

    void showNODtaSteam();

    // The login has lapsed: back to the login screen.
    void toLogin();
}
