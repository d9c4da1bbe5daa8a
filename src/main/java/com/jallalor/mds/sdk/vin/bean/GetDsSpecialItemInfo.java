/*
 * Builds the list of custom items for the settings screen from five parallel arrays that are read
 * by position: name, click type, two per-mode enable flags, and a "new" flag. getDsSpecialInfoList
 * picks one enable array from the scan mode and keeps only the items enabled in it. For each kept
 * toggle item it reads the checked state from PreferenceStore. Index i means the same item in
 * every array, so adding or moving an item means editing all five arrays at the same position.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.text.TextUtils;

import com.jallalor.mds.sdk.util3.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class GetDsSpecialItemInfo {
    /**
     * Position here fixes the meaning of that index in every array below and also sets the order
     * of the returned list.
     */
    private String[] itemNameArr =  {
            DsSpecialSettingInfo.ALIVE_SYSTEM_NAME ,
            DsSpecialSettingInfo.AUTO_WAKEUP_NAME ,
            DsSpecialSettingInfo.INSTRUCTION_VIDEO_VOICE ,
            DsSpecialSettingInfo.VOICE_PROMPTS,
            DsSpecialSettingInfo.AUTO_UPGRADE,
            DsSpecialSettingInfo.READ_THROUGH,
            DsSpecialSettingInfo.LOCAL_READ_THROUGH,
            DsSpecialSettingInfo.RESET_ALIVE_SYSTEM_SERVER,
            DsSpecialSettingInfo.OPEN_SYSTEM_SETTINGS,
            DsSpecialSettingInfo.OPEN_APPLICATION_SETTINGS,
            DsSpecialSettingInfo.UPDATE_DIAGNOSE_RESOURCE,
            DsSpecialSettingInfo.UPDATE_VIN_DB,
            DsSpecialSettingInfo.UNINSTALL_DS,
            DsSpecialSettingInfo.WHITE_NAME_NAME,
            DsSpecialSettingInfo.UPLOAD_DIAGNOSIS_LOG
    } ;

    /**
     * The first seven entries toggle in place and are the only ones the switch below reads from
     * preferences. The last eight open a further level and always come out unchecked.
     */
    private int[] itemTypeArr = {
            DsSpecialSettingInfo.CLICK_SELECT_TYPE,
            DsSpecialSettingInfo.CLICK_SELECT_TYPE,
            DsSpecialSettingInfo.CLICK_SELECT_TYPE,
            DsSpecialSettingInfo.CLICK_SELECT_TYPE,
            DsSpecialSettingInfo.CLICK_SELECT_TYPE,
            DsSpecialSettingInfo.CLICK_SELECT_TYPE,
            DsSpecialSettingInfo.CLICK_SELECT_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE,
            DsSpecialSettingInfo.CLICK_INTO_TYPE
    };

    /** 普通扫描项目 是否可用列表 true为可用, false为不可用 */
    private boolean[] dsItemEnableArr = {
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            false,
            true,
            true,
            true,
            true,
            true,
            false,
            true,
    } ;

    /** 版本是否为最新版本列表 true为最新版本, false为旧版本 */
    private boolean[] dsIsNewArr = {
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
    } ;

    /** 安全扫描项目 是否可用列表 true为可用, false为不可用 */
    private boolean[] secureItemEnableArr = {
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            false,
            false,
            true,
    } ;

    /**
     * Returns an empty list, not null, when mPrefs is null; otherwise one item for each enabled
     * index, in array order.
     */
    public List<DsSpecialSettingInfo> getDsSpecialInfoList(String dsScanMode , PreferenceStore mPrefs){

        List<DsSpecialSettingInfo> dsSpecialInfoList = new ArrayList<>();
        if(mPrefs == null){
            return dsSpecialInfoList ;
        }
        boolean isSelect ;
        boolean[] curItemEnableArr ;
        // Worked case: with "IMS_SCAN", dsItemEnableArr hides index 7 (reset foreground service)
        // and 13 (whitelist), leaving 13 items. Any other mode, including null, uses
        // secureItemEnableArr, which enables only indices 8 to 11 and 14, giving 5 items: open
        // system settings, open app management, update diagnose program, update base database and
        // upload log.
        if(TextUtils.equals( "IMS_SCAN" ,dsScanMode )){
            curItemEnableArr = dsItemEnableArr ;
        } else {
            curItemEnableArr = secureItemEnableArr ;
        }

        for (int i = 0; i < itemNameArr.length ; i++){

            // An index past the end of the enable array counts as enabled. itemTypeArr and
            // dsIsNewArr are indexed with no such check, so they must be at least as long as
            // itemNameArr.
            if(curItemEnableArr.length <= i || curItemEnableArr[i]){
                // A switch on a String compares with equals against these literal copies of the
                // DsSpecialSettingInfo constants. If a label is edited in only one place, the item
                // falls to default and shows unchecked.
                switch (itemNameArr[i]) {
                    case "隐藏状态栏":
                        isSelect = mPrefs.isAlineSystem() ;
                        break ;
                    case "开机自启动":
                        isSelect = mPrefs.isAutoWakeup() ;
                        break ;
                    case "首页视频声音":
                        isSelect = mPrefs.isInstructionVideoVoice() ;
                        break ;
                    case "语音提示":
                        isSelect = mPrefs.isVoicePrompts() ;
                        break ;
                    case "自动升级(APK+诊断资源+路径库)":
                        isSelect = mPrefs.isAutoUpgrade() ;
                        break ;
                    case "线上“读直达”功能":
                        isSelect = mPrefs.isReadThrough() ;
                        break ;
                    case "本地“学习库”功能":
                        isSelect = mPrefs.isLocakReadThrough() ;
                        break ;
                    // Every click-into item, and any label not listed above, lands here with
                    // selected false.
                    default:
                        isSelect = false ;
                        break ;
                }
                // The enable array only decides whether the item is included; this constructor
                // leaves the item's own enable flag false.
                dsSpecialInfoList.add( new DsSpecialSettingInfo( itemNameArr[i], itemTypeArr[i], isSelect, dsIsNewArr[i] ) ) ;
            }
        }
        return dsSpecialInfoList ;
    }
}
