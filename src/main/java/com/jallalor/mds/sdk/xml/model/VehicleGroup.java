/*
 * Describes one group of list entries, such as a vehicle brand or app function, with its name,
 * caption, icon, path, counts and a type string. It also carries lists of VehicleData, VehicleMenu
 * and DownloadVinDbData. The type string is matched exactly against the TYPE_ constants by
 * isSpecialFunction and isSingleVehicleFunction. getCaption prefers the StrTable text for the
 * current StrTableUtils.language and uses the plain caption only when no table is set.
 */
package com.jallalor.mds.sdk.xml.model;

import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.menu.StrTableUtils;

import java.util.ArrayList;
import java.util.List;

public class VehicleGroup {
    /**
     * These five ints hold the distinct values 0 to 4 and are static but not final, so they are
     * not compile-time constants and cannot serve as switch case labels.
     */
    public static int ITEM_TYPE_TITLE = 0x0;
    public static int ITEM_TYPE_VCI_DEVICE = 0x1;
    public static int ITEM_TYPE_VEHICLE = 0x2;
    public static int ITEM_TYPE_APP = 0x3;
    public static int ITEM_TYPE_VIN = 0x4;

    /**
     * Type codes are compared with equals, so matching is exact and case-sensitive; for example a
     * type of baw does not match TYPE_BAW.
     */
    public static final String TYPE_BAOYA = "BAOYA";
    public static final String TYPE_MATCH = "MATCH";
    public static final String TYPE_NISSAN = "SPECIALNISSAN";
    public static final String TYPE_YUCHAI_NEW = "YCNEW";
    public static final String TYPE_CHANGE_HE = "CHANGHEAUTO";
    public static final String TYPE_SUNLONG = "SUNLONG";
    public static final String TYPE_JIMAI = "JIMAINEW";
    public static final String TYPE_JIMAI_H = "JIMAINEWHS";
    public static final String TYPE_JDMC = "JDMC";
    public static final String TYPE_DIESEL_VEHICLE = "DieselVehicle";
    public static final String TYPE_NEW_ENERGY = "NewEnergy";
    public static final String TYPE_NEWENERGYS = "NewEnergys";
    public static final String TYPE_TPMS = "TPM";
    public static final String TYPE_UPDATE_MANAGER = "upgrade";
    public static final String TYPE_DATA_SAVE = "dataSave";
    public static final String TYPE_REPAIR_INFO = "repairInfo";
    public static final String TYPE_TECH_MODE = "tech_mode";
    public static final String TYPE_DIAGNOSIS = "DIAGNOSIS";
    public static final String TYPE_COMFORT = "COMFORTUNI";
    public static final String TYPE_DIALEV = "dialev";
    public static final String TYPE_REMOTE_ASSISTANCE = "remote";
    public static final String TYPE_QDNEWS = "QD";
    public static final String TYPE_HAWTAI_TRADITION = "HAWTAI_TRADITION";
    public static final String TYPE_HAWTAI_ELECTRIC = "HAWTAI_ELECTRIC";
    public static final String TYPE_YUCHAI = "YUCHAI";
    public static final String TYPE_ISUZU_ENG = "ISUZU";
    public static final String TYPE_ISUZU_ENG_IE = "ISUZU_ENG_IE";
    public static final String TYPE_ISUZU_CAR = "ISUZU_CAR";
    public static final String TYPE_ISUZU_COMPLETE = "ISUZU-Complete";
    public static final String TYPE_ISUZU_UINON = "UINON";

    public static final String TYPE_HANWAY = "HANWAY";
    public static final String TYPE_KANDI = "KANDI";
    public static final String TYPE_ZNMORINI = "ZNMLN";
    public static final String TYPE_CFMOTO = "CFMOTO";
    /**
     * This holds the same string as TYPE_ANCHE, so a group whose type is ANCHE matches checks
     * written against either constant.
     */
    public static final String TYPE_OBD_ASSISTANT = "ANCHE";
    public static final String TYPE_LANDWIND = "LANDWIND";
    public static final String TYPE_YANGTZE = "YRNEW";
    public static final String TYPE_GUOXIN_NEW = "GUOXINNEW";
    public static final String TYPE_ANCHE = "ANCHE";
    public static final String TYPE_OBDSCAN = "OBDSCAN";
    public static final String TYPE_JXISUZU_ZC = "JXISUZUZJZC";
    public static final String TYPE_JXISUZU_T = "JXISUZU-T";
    public static final String TYPE_JXISUZU_J3 = "JXISUZUJ3";
    public static final String TYPE_HONDA_A = "HONDA-A";
    public static final String TYPE_BAW = "BAW";
    public static final String TYPE_SDT929_VW = "FAWVW";
    public static final String TYPE_SHOPPING = "shopping";
    public static final String TYPE_BAIC_ENG = "BAIC";
    public static final String TYPE_BAIC_PAD = "BAICPAD";



    private String name;

    /**
     * Plain caption text, returned by getCaption only when captionStr is null; it has no
     * initializer, so it may be null.
     */
    private String caption;
    private StrTable captionStr;

    private String icon;
    private String path;
    private String count;
    private String type;
    /**
     * Has no initializer, so it defaults to 0, which equals ITEM_TYPE_TITLE's starting value.
     */
    private int gourpItemType;

    /**
     * Both counts default to 0 until set.
     */
    private int countNewLoad;
    private int countUpLoad;
    /**
     * The three lists start empty, so their getters return non-null lists unless a setter stores
     * null.
     */
    private List<VehicleData> mVehicleDatas = new ArrayList<VehicleData>();
    private List<VehicleMenu> mVehicleVehicleMenus = new ArrayList<VehicleMenu>();
    private List<DownloadVinDbData> downloadVinDbDataList = new ArrayList<DownloadVinDbData>();

    public VehicleGroup() {
    }

    /**
     * Offline, the answer is always false. Online, only four types qualify: UINON, dialev, CFMOTO
     * and JIMAINEWHS. Example: type dialev gives false with isNet false and true with isNet true.
     * A null type fails every equals check and gives false.
     */
    public boolean isSpecialFunction(boolean isNet) {
        if (!isNet) {
            return false;
        }
        if (VehicleGroup.TYPE_ISUZU_UINON.equals(type) || VehicleGroup.TYPE_DIALEV.equals(type)
                || VehicleGroup.TYPE_CFMOTO.equals(type) || VehicleGroup.TYPE_JIMAI_H.equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * Independent of network state, eleven types return true. Three of them, dialev, CFMOTO and
     * JIMAINEWHS, also pass isSpecialFunction when online. Matching is exact, so TYPE_ISUZU_ENG,
     * with the value ISUZU, does not match a type of ISUZU_CAR.
     */
    public boolean isSingleVehicleFunction() {
        if (VehicleGroup.TYPE_BAW.equals(type) || VehicleGroup.TYPE_ISUZU_ENG.equals(type)
                || VehicleGroup.TYPE_ISUZU_COMPLETE.equals(type) || VehicleGroup.TYPE_DIALEV.equals(type)
                || VehicleGroup.TYPE_CFMOTO.equals(type) || VehicleGroup.TYPE_OBD_ASSISTANT.equals(type) || VehicleGroup.TYPE_JIMAI_H.equals(type) ||
                VehicleGroup.TYPE_JXISUZU_T.equals(type) || VehicleGroup.TYPE_HONDA_A.equals(type) || VehicleGroup.TYPE_JXISUZU_J3.equals(type)
                || VehicleGroup.TYPE_ISUZU_ENG_IE.equals(type)
        )
            return true;
        return false;
    }

    /**
     * Unlike Vehicle.getCaption, this version does not fall back to the table id: an empty Chinese
     * or English text is returned as is. Any language other than en_US selects Chinese. With no
     * table, the plain caption field is returned, even if it is null.
     */
    public String getCaption() {
        String captionStr = "";
        if (this.captionStr != null) {
            if (StrTableUtils.language.equals("zh_CN")) {
                captionStr = this.captionStr.getStrChinese();
            } else if (StrTableUtils.language.equals("en_US")) {
                captionStr = this.captionStr.getStrEnglish();
            } else {
                captionStr = this.captionStr.getStrChinese();
            }
            return captionStr;
        } else {
            return caption;
        }
    }

    public StrTable getCaptionStr() {
        return captionStr;
    }

    public String getCount() {
        return count;
    }

    public int getCountNewLoad() {
        return countNewLoad;
    }

    public int getCountUpLoad() {
        return countUpLoad;
    }

    public List<DownloadVinDbData> getDownloadVinDbDataList() {
        return downloadVinDbDataList;
    }

    public int getGourpItemType() {
        return gourpItemType;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public List<VehicleData> getVehicleDatas() {
        return mVehicleDatas;
    }

    public List<VehicleMenu> getVehicleVehicleMenus() {
        return mVehicleVehicleMenus;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCaptionStr(StrTable captionStr) {
        this.captionStr = captionStr;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCountNewLoad(int countNewLoad) {
        this.countNewLoad = countNewLoad;
    }

    public void setCountUpLoad(int countUpLoad) {
        this.countUpLoad = countUpLoad;
    }

    /**
     * Replaces the list reference; passing null makes getDownloadVinDbDataList return null.
     */
    public void setDownloadVinDbDataList(List<DownloadVinDbData> downloadVinDbDataList) {
        this.downloadVinDbDataList = downloadVinDbDataList;
    }

    public void setGourpItemType(int gourpItemType) {
        this.gourpItemType = gourpItemType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVehicleDatas(List<VehicleData> vehicleDatas) {
        mVehicleDatas = vehicleDatas;
    }

    public void setVehicleVehicleMenus(List<VehicleMenu> vehicleVehicleMenus) {
        mVehicleVehicleMenus = vehicleVehicleMenus;
    }

    /**
     * Prints the raw caption field rather than getCaption's resolved text, and leaves out
     * captionStr and gourpItemType.
     */
    @Override
    public String toString() {
        return "VehicleGroup{" +
                "name='" + name + '\'' +
                ", caption='" + caption + '\'' +
                ", icon='" + icon + '\'' +
                ", path='" + path + '\'' +
                ", count='" + count + '\'' +
                ", type='" + type + '\'' +
                ", listVehicleInfoTables=" + "listVehicleInfoTables" +
                ", countNewLoad=" + countNewLoad +
                ", countUpLoad=" + countUpLoad +
                '}';
    }

}
