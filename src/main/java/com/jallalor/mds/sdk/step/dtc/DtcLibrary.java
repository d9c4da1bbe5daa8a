package com.jallalor.mds.sdk.step.dtc;

import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.store.dtc.PrivateLibRecord;
import com.jallalor.mds.sdk.store.dtc.PublicLibRecord;

import java.util.Collections;
import java.util.List;

/**
 * Looks DTC codes up in the opened DTC database: the vehicle's private library under a main
 * path, then the public one. A code of the form "P0100-01" carries sub codes after the dashes.
 */
public class DtcLibrary {
    private static final DtcLibrary instance = new DtcLibrary();
    private boolean splitSubCode = true;

    public static DtcLibrary getInstance() {
        return instance;
    }

    public boolean isSplitSubCode() {
        return splitSubCode;
    }

    public void setSplitSubCode(boolean splitSubCode) {
        this.splitSubCode = splitSubCode;
    }

    public boolean hasPrivateLibrary() {
        return DtcDatabase.getInstance().isOpened();
    }

    public boolean hasPublicLibrary() {
        return DtcDatabase.getInstance().isOpened();
    }

    public Dtc findPrivateDtc(String code, String mainPath) {
        List<PrivateLibRecord> list = DtcDatabase.getInstance().queryDtcEntries(Collections.singletonList(code), mainPath);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return toDtc(code, list.get(0).getCaption());
    }

    public Dtc findPublicDtc(String code, String mainPath) {
        PublicLibRecord record = DtcDatabase.getInstance().getDtcDescription(code, mainPath);
        return record == null ? null : toDtc(code, record.getCaption());
    }

    public Dtc findSubDtc(String code, String mainPath) {
        Dtc dtc = findPrivateDtc(code, mainPath);
        return dtc != null ? dtc : findPublicDtc(code, mainPath);
    }

    private static Dtc toDtc(String code, String caption) {
        Dtc dtc = new Dtc();
        dtc.setFaultCode(code);
        dtc.setDescription(caption == null ? "" : caption);
        return dtc;
    }
}
