/*
 * A menu entry that extends Vehicle and is mapped to the Menu table. Its columns come from the
 * Column-annotated fields here plus the inherited path. Entries form a tree through childs and
 * parent, which are set separately, so callers must keep both sides in step. Several getters
 * replace missing values with defaults: display gives true, flag gives 0, and sortLetter and
 * vw_key give an empty string. getCaption(boolean) can prefer the menu's own chinese or english
 * text. The class also carries per-row list state: a SlideView and a position.
 */
package com.jallalor.mds.sdk.xml.model;

import android.text.TextUtils;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.view.listview.SlideView;

import java.util.List;

/**
 * The mapped columns declared here are menu_code, flag, forward, backward, scan_vin, vw_key,
 * group_num, chinese and english; path comes from Vehicle.
 */
@Table(name = "Menu")
public class VehicleMenu extends Vehicle {
    public static final String ACTIVE_NOTE_XML_TAG = "active_note";

    @Column(name = "menu_code")
    private String menuCode;
    /**
     * The field defaults to an empty string, which getFlag reports as 0.
     */
    @Column(name = "flag")
    private String flag = "";

    @Column(name = "forward")
    private int forward;

    @Column(name = "backward")
    private int backward;

    @Column(name = "scan_vin")
    private String scanVin;

    @Column(name = "vw_key")
    private String vw_key;

    private String vehicleNum;

    private String version;
    /**
     * Defaults apply until set: no permission, isupdate 0 and lifeCycle 1.
     */
    private boolean isHavePermission = false;
    private boolean isNewDownLoad;
    private boolean isRelease;
    private int isupdate = 0;
    private int lifeCycle = 1;//life cycle
    private String readVinPath;//read vin code path
    @Column(name = "group_num")
    private String groupNum;//group number
    private String display;

    private String clearAllDtc;
    private String permission;

    private String sortLetter;//first letter used for sorting

    @Column(name = "chinese")
    private String chinese;
    @Column(name = "english")
    private String english;

    private String count;

    /**
     * Stays null until setChilds is called, so getChilds may return null.
     */
    private List<VehicleMenu> childs;

    /**
     * Not updated by setChilds; each child's parent has to be set on its own.
     */
    private VehicleMenu parent;
    private String mMunuId = "";

    private String fuelType;//fuel type
    private String mActiveNote;

    public String getActiveNote() {
        return mActiveNote;
    }

    public int getBackward() {
        return backward;
    }

    // Prefers the menu's own chinese/english text when asked, falling back to the caption table
    public String getCaption(boolean useMenuText) {
        // Example: with language en_US and english set to Engine, the result is Engine. If english
        // is null or empty, the result falls back to super.getCaption(). For any language other
        // than zh_CN or en_US the local caption stays empty, so the inherited caption is always
        // used.
        if (useMenuText) {
            String caption = "";
            if (StrTableUtils.language.equals("zh_CN")) {
                caption = getChinese();
            } else if (StrTableUtils.language.equals("en_US")) {
                caption = getEnglish();
            }
            return TextUtils.isEmpty(caption) ? super.getCaption() : caption;
        }
        return super.getCaption();
    }

    public String getClearAllDtc() {
        return clearAllDtc;
    }

    public List<VehicleMenu> getChilds() {
        return childs;
    }

    public String getChinese() {
        return chinese;
    }

    public String getCount() {
        return count;
    }

    /**
     * Only null is replaced with the string true; an empty string is returned unchanged. This
     * differs from getFlag, which also treats an empty value as missing.
     */
    public String getDisplay() {
        if (display == null) {
            return "true";
        } else {
            return display;
        }
    }

    public String getEnglish() {
        return english;
    }

    /**
     * A null or empty flag is reported as 0, so callers never receive null or an empty string
     * here.
     */
    public String getFlag() {
        if (TextUtils.isEmpty(flag))
            return "0";
        else
            return flag;
    }

    public int getForward() {
        return forward;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public int getLifeCycle() {
        return lifeCycle;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public String getMunuId() {
        return mMunuId;
    }

    public VehicleMenu getParent() {
        return parent;
    }

    public String getPermission() {
        return permission;
    }

    public String getReadVinPath() {
        return readVinPath;
    }

    public String getScanVin() {
        return scanVin;
    }

    /**
     * Maps null to an empty string; any other value is returned unchanged.
     */
    public String getSortLetter() {
        if (TextUtils.isEmpty(sortLetter))
            return "";
        else
            return sortLetter;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Only null becomes an empty string, so callers can compare the result without a null check.
     */
    public String getVw_key() {
        return vw_key == null ? "" : vw_key;
    }

    public boolean isHavePermission() {
        return isHavePermission;
    }

    public boolean isNewDownLoad() {
        return isNewDownLoad;
    }

    public boolean isRelease() {
        return isRelease;
    }

    public void setActiveNote(String mActiveNote) {
        this.mActiveNote = mActiveNote;
    }

    public void setBackward(int backward) {
        this.backward = backward;
    }

    public void setClearAllDtc(String clearAllDtc) {
        this.clearAllDtc = clearAllDtc;
    }

    /**
     * Stores the given list reference as is; it neither links each child back to this menu nor
     * copies the list.
     */
    public void setChilds(List<VehicleMenu> childs) {
        this.childs = childs;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public void setHavePermission(boolean havePermission) {
        isHavePermission = havePermission;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public void setLifeCycle(int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public void setMunuId(String munuId) {
        this.mMunuId = munuId;
    }

    public void setNewDownLoad(boolean newDownLoad) {
        isNewDownLoad = newDownLoad;
    }

    public void setParent(VehicleMenu parent) {
        this.parent = parent;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setReadVinPath(String readVinPath) {
        this.readVinPath = readVinPath;
    }

    public void setRelease(boolean release) {
        isRelease = release;
    }

    public void setScanVin(String scanVin) {
        this.scanVin = scanVin;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVw_key(String vw_key) {
        this.vw_key = vw_key;
    }

    /**
     * position and slideView carry no Column annotation; they hold per-row list state alongside
     * the mapped fields.
     */
    private int position;

    private SlideView slideView;

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Overwrites the stored row position with the given value, without range checks.
     */
    public void setPosition(int data) {
        position = data;
    }
}
