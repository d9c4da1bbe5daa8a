/*
 * Finds a DTC's code and texts through the DtcDatabase singleton, scoped to the folder of the
 * system in diagnosis. findSubDtc tries the private lookup and falls back to the public one. Both
 * lookups build their result with toDtc, which fetches the four string ids in one query and picks
 * each text by language through text.
 */
package com.jallalor.mds.sdk.step.dtc;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.store.dtc.PrivateLibRecord;
import com.jallalor.mds.sdk.store.dtc.PublicLibRecord;
import com.jallalor.mds.sdk.store.dtc.StrTableRecord;
import com.jallalor.mds.sdk.util.FileUtils2;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Looks DTC codes up in the program's DTC database: the private library of the system in
 * diagnosis (its folder relative to the program is the database's main path), then the public
 * one. The found code is the library's caption; description, conditions, reasons and advice are
 * string-table texts in the language asked for ("en" English, else Chinese). A code of the form
 * "P0100-01" carries sub codes after the dashes.
 */
public class DtcLibrary {
    private static final DtcLibrary instance = new DtcLibrary();
    /**
     * Always true here, since this class has no setter for it.
     */
    private boolean splitSubCode = true;

    public static DtcLibrary getInstance() {
        return instance;
    }

    public boolean isSplitSubCode() {
        return splitSubCode;
    }

    // The function files name the libraries they use (DTC_lib's private_lib and public_lib).
    public boolean hasPrivateLibrary() {
        // Both library checks need an opened database; when it is closed they report false
        // whatever the lists hold.
        return DtcDatabase.getInstance().isOpened() && !DtcDatabase.getInstance().getPrivateLibs().isEmpty();
    }

    public boolean hasPublicLibrary() {
        return DtcDatabase.getInstance().isOpened() && !DtcDatabase.getInstance().getPublicLibs().isEmpty();
    }

    public Dtc findPrivateDtc(String code, String lang) {
        // Only the first returned record is used; an empty result gives null.
        List<PrivateLibRecord> list = DtcDatabase.getInstance().queryDtcEntries(Collections.singletonList(code), mainPath());
        if (list.isEmpty()) {
            return null;
        }
        PrivateLibRecord record = list.get(0);
        return toDtc(record.getCaption(), lang, record.getStrTableId(), record.getConditionsId(),
                record.getReasonsId(), record.getRecommendationsId());
    }

    public Dtc findPublicDtc(String code, String lang) {
        // A missing public record gives null.
        PublicLibRecord record = DtcDatabase.getInstance().getDtcDescription(code, mainPath());
        if (record == null) {
            return null;
        }
        Dtc dtc = toDtc(record.getCaption(), lang, record.getStrTableId(), record.getConditionsId(),
                record.getReasonsId(), record.getRecommendationsId());
        // Type 1 marks a DTC found in the public library; private results keep Dtc's default type.
        dtc.setType(1);
        return dtc;
    }

    public Dtc findSubDtc(String code, String lang) {
        Dtc dtc = findPrivateDtc(code, lang);
        // The private result wins when both libraries know the code.
        return dtc != null ? dtc : findPublicDtc(code, lang);
    }

    // The system's folder (the one VciConfigLoader loaded, AppConfig.vehicleModel) below the
    // program, as the path table names it: "ENGINE/FUNC".
    private static String mainPath() {
        // Both paths go through formatPath before the prefix test. If formatPath gives /a/prog and
        // /a/prog/ENGINE/FUNC, the result is ENGINE/FUNC.
        String program = FileUtils2.formatPath(DtcDatabase.getInstance().getPath());
        String active = FileUtils2.formatPath(AppConfig.vehicleModel);
        // An active path outside the program folder is used whole.
        String path = active.startsWith(program) ? active.substring(program.length()) : active;
        // Only one leading separator is removed.
        return path.startsWith(File.separator) ? path.substring(1) : path;
    }

    private static Dtc toDtc(String caption, String lang, long textId, long conditionsId, long reasonsId, long adviceId) {
        // One query covers all four ids; any id without a record gets an empty text.
        List<StrTableRecord> texts = DtcDatabase.getInstance().queryDtcStrings(Arrays.asList(textId, conditionsId, reasonsId, adviceId));
        Dtc dtc = new Dtc();
        dtc.setFaultCode(caption);
        dtc.setDescription(text(texts, textId, lang));
        dtc.setConditions(text(texts, conditionsId, lang));
        dtc.setReasons(text(texts, reasonsId, lang));
        dtc.setRecommendations(text(texts, adviceId, lang));
        return dtc;
    }

    private static String text(List<StrTableRecord> texts, long id, String lang) {
        if (texts != null) {
            for (StrTableRecord text : texts) {
                // The first record with a matching id wins.
                if (text.getStrId() == id) {
                    // Any lang other than exactly "en", including null or "EN", gets the Chinese
                    // text.
                    return "en".equals(lang) ? text.getEnglish() : text.getChinese();
                }
            }
        }
        // Returns the empty string, never null, when the list is null or no record has the id.
        return "";
    }
}
