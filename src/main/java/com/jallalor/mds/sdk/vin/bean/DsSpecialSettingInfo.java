/*
 * Describes one row of a settings screen: a display name, how a click acts on it (toggle in place
 * or open a further level), and whether it is checked, enabled and flagged as new.
 * GetDsSpecialItemInfo reuses the name constants to decide which items to list and matches the
 * same texts in its switch, so editing a label changes which preference that item reads. The two
 * constructors differ only in that one also sets isNew.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * @explain :设置界面, 需要配置的自定义事件项
 */
public class DsSpecialSettingInfo {

    private String name;

    /**
     * Holds CLICK_SELECT_TYPE (1) or CLICK_INTO_TYPE (2) below; nothing here checks that the value
     * is one of these.
     */
    private int clickType;//1.直接点击，进行勾选   2.点击选项，进入下一级

    private boolean selected;

    private boolean enable ; //自定义事件是否可用, true为可用, false为不可用

    private boolean isNew ; //自定义事件版本是否为最新版本

    /**
     * Each of these display labels also serves as a key: GetDsSpecialItemInfo's switch repeats the
     * same literals as case labels, so an edit must be made in both places.
     */
    public static final String ALIVE_SYSTEM_NAME = "隐藏状态栏";
    public static final String AUTO_WAKEUP_NAME = "开机自启动";
    public static final String WHITE_NAME_NAME = "白名单";

    public static final String UPDATE_DIAGNOSE_RESOURCE = "升级诊断程序" ;
    public static final String UPDATE_VIN_DB = "升级基础数据库" ;
    public static final String UPLOAD_DIAGNOSIS_LOG = "一键上传诊断LOG信息" ;
    public static final String AUTO_UPGRADE = "自动升级(APK+诊断资源+路径库)" ;
    public static final String READ_THROUGH = "线上“读直达”功能" ;
    public static final String LOCAL_READ_THROUGH = "本地“学习库”功能" ;
    public static final String UNINSTALL_DS = "显示已安装程序列表" ;
    public static final String RESET_ALIVE_SYSTEM_SERVER = "重置强制前台服务" ;
    public static final String OPEN_SYSTEM_SETTINGS = "打开系统设置" ;
    public static final String OPEN_APPLICATION_SETTINGS = "打开应用程序管理页面" ;

    /**
     * @explain 首页视频声音
     */
    public static final String INSTRUCTION_VIDEO_VOICE = "首页视频声音";

    /**
     * @explain 语音提示
     */
    public static final String VOICE_PROMPTS =  "语音提示";

    public static final int CLICK_SELECT_TYPE = 1;

    public static final int CLICK_INTO_TYPE = 2;

    public int getClickType() {
        return clickType;
    }

    public String getName() {
        return name ;
    }

    public boolean isEnable() {
        return enable ;
    }

    public boolean isNew() {
        return isNew ;
    }

    public boolean isSelected() {
        return selected ;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType ;
    }

    public void setEnable(boolean enable) {
        this.enable = enable ;
    }

    public void setName(String name) {
        this.name = name ;
    }

    public void setNew(boolean aNew) {
        isNew = aNew ;
    }

    public void setSelected(boolean selected) {
        this.selected = selected ;
    }

    /**
     * enable and isNew keep their default value false. A caller that needs the item usable must
     * call setEnable afterwards.
     */
    public DsSpecialSettingInfo(String name, int clickType, boolean selected) {
        this.name = name;
        this.clickType = clickType;
        this.selected = selected;
    }

    /**
     * Also sets isNew. enable still keeps its default false, because no constructor sets it.
     */
    public DsSpecialSettingInfo(String name, int clickType, boolean selected, boolean aNew) {
        this.name = name;
        this.clickType = clickType;
        this.selected = selected;
        isNew = aNew;
    }
}
