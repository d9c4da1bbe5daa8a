/*
 * Holds one inspection result as a flat set of string properties that XStream can turn into XML
 * under a root element named "root", and that other code fills through setters and reads through
 * getters. There is no logic beyond storing and returning references, so any parsing, formatting
 * or cross-field checks belong to callers. Every field starts as an empty string, so a freshly
 * constructed object already has a value for each property. The field names are the XML element
 * names, so renaming a field changes the document this class produces and accepts.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * When XStream processes this class's annotations, the top-level element is written and read as
 * "root" instead of the fully qualified class name. If an XStream instance never processes the
 * annotations, it uses the class name and will not match documents that use the alias.
 */
@XStreamAlias("root")
public class JBTCheckResultBean {

    /**
     * Each field is initialised to an empty string, not null. XStream skips null fields when
     * marshalling but writes empty strings as empty elements, so these defaults make every element
     * appear in the output even when no value was set.
     */
    private String kssj = "";//检测开始时间
    /**
     * Kept as free text, like every field here. The class does not restrict which request types
     * are allowed, so callers must agree on the values themselves.
     */
    private String cmd = "";//本次检测请求类型
    private String rylx = "";//软硬件系统类型
    /**
     * Nothing trims or normalises this value, so whatever text the setter receives is exactly what
     * is serialised.
     */
    private String hphm = "";//车牌号码
    /**
     * The class does not derive this result from any of the other fields; it holds whatever the
     * caller sets.
     */
    private String jcjg = "";//检测结果
    private String jssj = "";//结束时间
    /**
     * Stored as a plain string with no length or character check, so a malformed identifier passes
     * through unchanged.
     */
    private String vin = "";//车辆唯一识别码
    private String obdxh = "";//设备编号
    /**
     * The mileage is held as text with no unit or numeric type. Any arithmetic or comparison needs
     * an explicit parse by the caller, which must handle the empty default.
     */
    private String ljxslc = "";//累积行驶里程

    /**
     * A base slot followed by nine numbered slots, calid1 to calid9, for a total of ten fixed
     * positions. Slots that receive no value stay empty strings and still appear as empty
     * elements.
     */
    private String fdjcalid = "";//发动机－CALID
    private String calid1 = "";
    private String calid2 = "";
    private String calid3 = "";
    private String calid4 = "";
    private String calid5 = "";
    private String calid6 = "";
    private String calid7 = "";
    private String calid8 = "";
    private String calid9 = "";

    /**
     * The same shape as the group above: the base field plus cvn1 to cvn9. Nothing in this class
     * ties an entry here to the entry at the same index there.
     */
    private String fdjcalcvn = "";//发动机－CVN
    private String cvn1 = "";
    private String cvn2 = "";
    private String cvn3 = "";
    private String cvn4 = "";
    private String cvn5 = "";
    private String cvn6 = "";
    private String cvn7 = "";
    private String cvn8 = "";
    private String cvn9 = "";

    /**
     * The upper-case prefix becomes part of the element name, so a reader expecting a lower-case
     * tag will not match it.
     */
    private String ENGModuleID = "";//发动机EngineModuleID
    /**
     * Ten slots again: the base field plus hcccalid1 to hcccalid9, unused slots left as empty
     * strings.
     */
    private String hcccalid = "";//后处理 - CALID
    private String hcccalid1 = "";
    private String hcccalid2 = "";
    private String hcccalid3 = "";
    private String hcccalid4 = "";
    private String hcccalid5 = "";
    private String hcccalid6 = "";
    private String hcccalid7 = "";
    private String hcccalid8 = "";
    private String hcccalid9 = "";

    /**
     * Matches the hcccalid group in size. Any pairing between the two groups by index is up to the
     * code that fills them.
     */
    private String hcccvn = "";//后处理－CVN
    private String hcccvn1 = "";
    private String hcccvn2 = "";
    private String hcccvn3 = "";
    private String hcccvn4 = "";
    private String hcccvn5 = "";
    private String hcccvn6 = "";
    private String hcccvn7 = "";
    private String hcccvn8 = "";
    private String hcccvn9 = "";

    /**
     * Another field whose name starts with capitals and therefore produces an element name with
     * capitals.
     */
    private String SCRModuleID = "";//后处理SCRModuleID
    /**
     * The first "other" group uses all-lower-case names (qtcalid, qtcvn). The second and third
     * "other" groups below spell CALID and CVN in capitals, so their element names differ in case
     * from this one.
     */
    private String qtcalid = "";//其它－CALID
    private String qtcalid1 = "";
    private String qtcalid2 = "";
    private String qtcalid3 = "";
    private String qtcalid4 = "";
    private String qtcalid5 = "";
    private String qtcalid6 = "";
    private String qtcalid7 = "";
    private String qtcalid8 = "";
    private String qtcalid9 = "";

    /**
     * The base field plus qtcvn1 to qtcvn9. The same rule applies: unset slots serialise as empty
     * elements.
     */
    private String qtcvn = "";//其它－CVN
    private String qtcvn1 = "";
    private String qtcvn2 = "";
    private String qtcvn3 = "";
    private String qtcvn4 = "";
    private String qtcvn5 = "";
    private String qtcvn6 = "";
    private String qtcvn7 = "";
    private String qtcvn8 = "";
    private String qtcvn9 = "";

    /**
     * Unlike the module-ID fields for the other two groups, this one has a lower-case start,
     * qtModuleID, which is also its element name.
     */
    private String qtModuleID = "";//其它OtherModuleID
    /**
     * Capitalised CALID here, so the element names are qt2CALID, qt2CALID1 and so on, which is not
     * the same as the lower-case qtcalid family above.
     */
    private String qt2CALID = "";//其它2－CALID
    private String qt2CALID1 = "";
    private String qt2CALID2 = "";
    private String qt2CALID3 = "";
    private String qt2CALID4 = "";
    private String qt2CALID5 = "";
    private String qt2CALID6 = "";
    private String qt2CALID7 = "";
    private String qt2CALID8 = "";
    private String qt2CALID9 = "";

    /**
     * The base slot plus qt2CVN1 to qt2CVN9, with the same empty-string defaults.
     */
    private String qt2CVN = "";//其它2－CVN
    private String qt2CVN1 = "";
    private String qt2CVN2 = "";
    private String qt2CVN3 = "";
    private String qt2CVN4 = "";
    private String qt2CVN5 = "";
    private String qt2CVN6 = "";
    private String qt2CVN7 = "";
    private String qt2CVN8 = "";
    private String qt2CVN9 = "";

    private String qt2ModuleID = "";//其它2 OtherModuleID
    /**
     * The third "other" group repeats the qt2 naming pattern with a 3 prefix: a base CALID, nine
     * numbered CALIDs, a CVN block and a module ID.
     */
    private String qt3CALID = "";//其它3－CALID
    private String qt3CALID1 = "";
    private String qt3CALID2 = "";
    private String qt3CALID3 = "";
    private String qt3CALID4 = "";
    private String qt3CALID5 = "";
    private String qt3CALID6 = "";
    private String qt3CALID7 = "";
    private String qt3CALID8 = "";
    private String qt3CALID9 = "";

    /**
     * The base slot plus qt3CVN1 to qt3CVN9. As in the other groups, nothing links an index here
     * to the matching CALID index.
     */
    private String qt3CVN = "";//其它3－CVN
    private String qt3CVN1 = "";
    private String qt3CVN2 = "";
    private String qt3CVN3 = "";
    private String qt3CVN4 = "";
    private String qt3CVN5 = "";
    private String qt3CVN6 = "";
    private String qt3CVN7 = "";
    private String qt3CVN8 = "";
    private String qt3CVN9 = "";

    private String qt3ModuleID = "";//其它3 OtherModuleID
    /**
     * One string, not a list. If several codes must be carried, their joining and splitting are
     * handled entirely outside this class.
     */
    private String gzdm = "";//故障代码
    private String milxslc = "";//MIL灯里程
    /**
     * Held as opaque text. This field and jxztxm and jxwwcxm further down are independent; setting
     * one never updates the others.
     */
    private String jxzt = "";//就绪状态
    private String jxwwcxm = "";//未完成项目
    /**
     * This flag and obdxtgzzsq below are stored separately, and the class does not keep them
     * consistent with each other or with milstatue.
     */
    private String obdxtgzzsqbj = "";//OBD系统故障指示是否请求
    /**
     * The communication result and its reason are two independent strings. An empty reason is
     * indistinguishable from "not set".
     */
    private String txjg = "";//通信结果
    private String txyy = "";//通信原因
    private String obdxtgzzsq = "";//OBD系统故障指示灯请求

    /**
     * From here each monitored item has three fields with the suffixes wccs, fhcs and iupr. The
     * class stores all three as given; it never computes the iupr field from the other two, so a
     * caller that changes one must update the others itself.
     */
    private String nmhcwccs = "";//NMHC未完成测试
    private String nmhcfhcs = "";//NMHC符合测试
    private String nmhciupr = "";//NMHCIUPR
    private String noxwccs = "";//NOX未完成测试
    private String noxfhcs = "";//NOX符合测试
    private String noxiupr = "";//NOXIUPR
    private String noxxfwccs = "";//NOX旋发未完成测试
    private String noxxffhcs = "";//NOX旋发符合测试
    private String noxxfiupr = "";//NOX旋发IUPR
    private String pmwccs = "";//PM未完成测试
    private String pmfhcs = "";//PM符合次数
    private String pmiupr = "";//PMIUPR

    /**
     * The same three-field pattern for another monitored item; every value, counts included, is
     * text.
     */
    private String fqwccs = "";//废气检测未完成测试
    private String fqfhcs = "";//废气检测符合测试
    private String fqiupr = "";//废气检测IUPR

    /**
     * The name combines two items into one triple; there is no separate triple for each.
     */
    private String egrvvtwccs = "";//EGR/VVT未完成测试
    private String egrvvtfhcs = "";//EGR/VVT符合测试
    private String egrvvtiupr = "";//EGR/VVTIUPR
    private String zyylwccs = "";//柴油颗粒捕捉装置压力未完成测试
    private String zyylfhcs = "";//柴油颗粒捕捉装置压力符合测试
    private String zyyliupr = "";//柴油颗粒捕捉装置压力IUPR
    private String rlwccs = "";//燃料未完成测试
    private String rlfhcs = "";//燃料符合测试
    private String rliupr = "";//燃料IUPR
    /**
     * The digits 1 and 2 in chq1 and chq2 are the only thing that tells the two triples apart in
     * the XML, since their element names differ by that character alone.
     */
    private String chq1wccs = "";//采样前氧传感器未完成测试
    private String chq1fhcs = "";//采样前氧传感器符合测试
    private String chq1iupr = "";//采样前氧传感器IUPR
    private String chq2wccs = "";//采样后氧传感器未完成测试
    private String chq2fhcs = "";//采样后氧传感器符合测试
    private String chq2iupr = "";//采样后氧传感器IUPR
    /**
     * qycq1 and qycq2 share identical descriptions; the only difference is the digit in the names,
     * so callers must pick the right one by number.
     */
    private String qycq1wccs = "";//氮氧传感器未完成测试
    private String qycq1fhcs = "";//氮氧传感器符合测试
    private String qycq1iupr = "";//氮氧传感器IUPR
    private String qycq2wccs = "";//氮氧传感器未完成测试
    private String qycq2fhcs = "";//氮氧传感器符合测试
    private String qycq2iupr = "";//氮氧传感器IUPR

    /**
     * As with qycq, hycq1 and hycq2 are distinguished only by the digit in their names.
     */
    private String hycq1wccs = "";//氨氧传感器未完成测试
    private String hycq1fhcs = "";//氨氧传感器符合测试
    private String hycq1iupr = "";//氨氧传感器IUPR
    private String hycq2wccs = "";//氨氧传感器未完成测试
    private String hycq2fhcs = "";//氨氧传感器符合测试
    private String hycq2iupr = "";//氨氧传感器IUPR
    private String evapwccs = "";//EVAP系统未完成测试
    private String evapfhcs = "";//EVAP系统符合测试
    private String evapiupr = "";//EVAP系统IUPR
    /**
     * gpf1 and gpf2 follow the same numbered-pair pattern; each is an independent triple with
     * empty defaults.
     */
    private String gpf1wccs = "";//GPF未完成测试
    private String gpf1fhcs = "";//GPF符合测试
    private String gpf1iupr = "";//GPFIUPR
    private String gpf2wccs = "";//GPF未完成测试
    private String gpf2fhcs = "";//GPF符合测试
    private String gpf2iupr = "";//GPFIUPR
    /**
     * A single triple with no numbered twin, unlike the neighbouring gpf and krbbph entries.
     */
    private String eckqpsxtwccs = "";//二次空气喷射系统未完成测试
    private String eckqpsxtfhcs = "";//二次空气喷射系统符合测试
    private String eckqpsxtiupr = "";//二次空气喷射系统IUPR
    /**
     * The last numbered pair of triples. Like every other counter here, a value such as "0" and an
     * unset empty string are different in the output.
     */
    private String krbbph1wccs = "";//空燃比闭环未完成测试
    private String krbbph1fhcs = "";//空燃比闭环符合测试
    private String krbbph1iupr = "";//空燃比闭环IUPR
    private String krbbph2wccs = "";//空燃比闭环未完成测试
    private String krbbph2fhcs = "";//空燃比闭环符合测试
    private String krbbph2iupr = "";//空燃比闭环IUPR

    /**
     * The field is camelCase, so the element is licensePlateType, unlike most fields, whose names
     * are all lower case.
     */
    private String licensePlateType = "";        //车牌类型
    private String jxztxm = "";//就绪状态项目
    private String wgjc = "";//未更换清零设备
    private String cylsh = "";//授权企业防伪码
    private String jcry = "";//检测人员
    /**
     * The number of attempts is text, so incrementing it means parsing, adding and writing it
     * back. An empty default does not parse as a number.
     */
    private String testTimes = "";//尝试次数
    private String gzmh = "";//故障描述
    /**
     * The name is spelled "milstatue", and that spelling is the element name; a document using any
     * other spelling will not bind to this field.
     */
    private String milstatue = "";//MIL灯状态
    private String obddet = "";//OBD设备检测标志
    /**
     * The re-test flag and the re-test count below are independent strings, and the class does not
     * require a count when the flag is set.
     */
    private String redet = "";//OBD设备补检标志
    private String redetterm = "";//OBD设备补检次数
    private String detModel = "";//OBD设备检测类型
    /**
     * All capitals, so the element name and the JavaBeans property name are both "ZTBYZ".
     */
    private String ZTBYZ = "";//子系统比与值
    private String vcinumber = "";//VCI编号
    private String hardVersion = "";//OBD设备硬件版本号
    private String softVersion = "";//OBD设备软件版本号
    private String protocol = "";//通信协议序号
    /**
     * The only field without a description. It behaves like the others: an empty default that is
     * written out as an empty element.
     */
    private String productModel = "";

    /**
     * An explicit public no-argument constructor. Creating an object with new runs the field
     * initialisers, so every property starts as an empty string and none starts as null.
     */
    public JBTCheckResultBean() {
    }

    /**
     * The getters that follow are in alphabetical order of property name, and each returns the
     * stored reference unchanged. The result is the empty-string default until the matching setter
     * is called, and null if that setter was passed null.
     */
    public String getCalid1() {
        return calid1;
    }

    public String getCalid2() {
        return calid2;
    }

    public String getCalid3() {
        return calid3;
    }

    public String getCalid4() {
        return calid4;
    }

    public String getCalid5() {
        return calid5;
    }

    public String getCalid6() {
        return calid6;
    }

    public String getCalid7() {
        return calid7;
    }

    public String getCalid8() {
        return calid8;
    }

    public String getCalid9() {
        return calid9;
    }

    /**
     * The chq1 and chq2 getters return each part of the triple separately; none of them combines
     * or derives values.
     */
    public String getChq1fhcs() {
        return chq1fhcs;
    }

    /**
     * Returns the stored ratio text as set, without recomputing it from chq1wccs or chq1fhcs.
     */
    public String getChq1iupr() {
        return chq1iupr;
    }

    public String getChq1wccs() {
        return chq1wccs;
    }

    public String getChq2fhcs() {
        return chq2fhcs;
    }

    public String getChq2iupr() {
        return chq2iupr;
    }

    public String getChq2wccs() {
        return chq2wccs;
    }

    /**
     * Returns the request-type text exactly as stored, with no mapping to a typed value.
     */
    public String getCmd() {
        return cmd;
    }

    public String getCvn1() {
        return cvn1;
    }

    public String getCvn2() {
        return cvn2;
    }

    public String getCvn3() {
        return cvn3;
    }

    public String getCvn4() {
        return cvn4;
    }

    public String getCvn5() {
        return cvn5;
    }

    public String getCvn6() {
        return cvn6;
    }

    public String getCvn7() {
        return cvn7;
    }

    public String getCvn8() {
        return cvn8;
    }

    public String getCvn9() {
        return cvn9;
    }

    public String getCylsh() {
        return cylsh;
    }

    public String getDetModel() {
        return detModel;
    }

    /**
     * Under the java.beans decapitalisation rule, a name whose first two letters are capitals is
     * kept as is, so this getter exposes the property "ENGModuleID", which matches the field name
     * for tools that copy properties by name.
     */
    public String getENGModuleID() {
        return ENGModuleID;
    }

    public String getEckqpsxtfhcs() {
        return eckqpsxtfhcs;
    }

    public String getEckqpsxtiupr() {
        return eckqpsxtiupr;
    }

    public String getEckqpsxtwccs() {
        return eckqpsxtwccs;
    }

    public String getEgrvvtfhcs() {
        return egrvvtfhcs;
    }

    public String getEgrvvtiupr() {
        return egrvvtiupr;
    }

    public String getEgrvvtwccs() {
        return egrvvtwccs;
    }

    public String getEvapfhcs() {
        return evapfhcs;
    }

    public String getEvapiupr() {
        return evapiupr;
    }

    public String getEvapwccs() {
        return evapwccs;
    }

    /**
     * The base CVN slot for the fdjcal group; the numbered slots are read through getCvn1 to
     * getCvn9, not through a getter with this prefix.
     */
    public String getFdjcalcvn() {
        return fdjcalcvn;
    }

    /**
     * The base CALID slot; its nine companions are read through getCalid1 to getCalid9.
     */
    public String getFdjcalid() {
        return fdjcalid;
    }

    public String getFqfhcs() {
        return fqfhcs;
    }

    public String getFqiupr() {
        return fqiupr;
    }

    public String getFqwccs() {
        return fqwccs;
    }

    public String getGpf1fhcs() {
        return gpf1fhcs;
    }

    public String getGpf1iupr() {
        return gpf1iupr;
    }

    public String getGpf1wccs() {
        return gpf1wccs;
    }

    public String getGpf2fhcs() {
        return gpf2fhcs;
    }

    public String getGpf2iupr() {
        return gpf2iupr;
    }

    public String getGpf2wccs() {
        return gpf2wccs;
    }

    /**
     * Returns the whole fault-code string; callers that expect several codes must split it
     * themselves.
     */
    public String getGzdm() {
        return gzdm;
    }

    public String getGzmh() {
        return gzmh;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public String getHcccalid() {
        return hcccalid;
    }

    public String getHcccalid1() {
        return hcccalid1;
    }

    public String getHcccalid2() {
        return hcccalid2;
    }

    public String getHcccalid3() {
        return hcccalid3;
    }

    public String getHcccalid4() {
        return hcccalid4;
    }

    public String getHcccalid5() {
        return hcccalid5;
    }

    public String getHcccalid6() {
        return hcccalid6;
    }

    public String getHcccalid7() {
        return hcccalid7;
    }

    public String getHcccalid8() {
        return hcccalid8;
    }

    public String getHcccalid9() {
        return hcccalid9;
    }

    public String getHcccvn() {
        return hcccvn;
    }

    public String getHcccvn1() {
        return hcccvn1;
    }

    public String getHcccvn2() {
        return hcccvn2;
    }

    public String getHcccvn3() {
        return hcccvn3;
    }

    public String getHcccvn4() {
        return hcccvn4;
    }

    public String getHcccvn5() {
        return hcccvn5;
    }

    public String getHcccvn6() {
        return hcccvn6;
    }

    public String getHcccvn7() {
        return hcccvn7;
    }

    public String getHcccvn8() {
        return hcccvn8;
    }

    public String getHcccvn9() {
        return hcccvn9;
    }

    /**
     * Returns the plate text as stored; any plate-type context comes from getLicensePlateType.
     */
    public String getHphm() {
        return hphm;
    }

    public String getHycq1fhcs() {
        return hycq1fhcs;
    }

    public String getHycq1iupr() {
        return hycq1iupr;
    }

    public String getHycq1wccs() {
        return hycq1wccs;
    }

    public String getHycq2fhcs() {
        return hycq2fhcs;
    }

    public String getHycq2iupr() {
        return hycq2iupr;
    }

    public String getHycq2wccs() {
        return hycq2wccs;
    }

    /**
     * The result is returned as raw text. Comparing it against expected values is the caller's
     * job, including the empty default.
     */
    public String getJcjg() {
        return jcjg;
    }

    public String getJcry() {
        return jcry;
    }

    public String getJssj() {
        return jssj;
    }

    public String getJxwwcxm() {
        return jxwwcxm;
    }

    public String getJxzt() {
        return jxzt;
    }

    public String getJxztxm() {
        return jxztxm;
    }

    public String getKrbbph1fhcs() {
        return krbbph1fhcs;
    }

    public String getKrbbph1iupr() {
        return krbbph1iupr;
    }

    public String getKrbbph1wccs() {
        return krbbph1wccs;
    }

    public String getKrbbph2fhcs() {
        return krbbph2fhcs;
    }

    public String getKrbbph2iupr() {
        return krbbph2iupr;
    }

    public String getKrbbph2wccs() {
        return krbbph2wccs;
    }

    /**
     * The start time is raw text; no format is enforced, and it is not compared with getJssj.
     */
    public String getKssj() {
        return kssj;
    }

    public String getLicensePlateType() {
        return licensePlateType;
    }

    /**
     * Any numeric use requires parsing, and the empty default must be handled before parsing.
     */
    public String getLjxslc() {
        return ljxslc;
    }

    /**
     * The getter name keeps the "statue" spelling, so the bean property is "milstatue".
     */
    public String getMilstatue() {
        return milstatue;
    }

    public String getMilxslc() {
        return milxslc;
    }

    public String getNmhcfhcs() {
        return nmhcfhcs;
    }

    public String getNmhciupr() {
        return nmhciupr;
    }

    public String getNmhcwccs() {
        return nmhcwccs;
    }

    public String getNoxfhcs() {
        return noxfhcs;
    }

    public String getNoxiupr() {
        return noxiupr;
    }

    public String getNoxwccs() {
        return noxwccs;
    }

    public String getNoxxffhcs() {
        return noxxffhcs;
    }

    public String getNoxxfiupr() {
        return noxxfiupr;
    }

    public String getNoxxfwccs() {
        return noxxfwccs;
    }

    public String getObddet() {
        return obddet;
    }

    public String getObdxh() {
        return obdxh;
    }

    public String getObdxtgzzsq() {
        return obdxtgzzsq;
    }

    public String getObdxtgzzsqbj() {
        return obdxtgzzsqbj;
    }

    public String getPmfhcs() {
        return pmfhcs;
    }

    public String getPmiupr() {
        return pmiupr;
    }

    public String getPmwccs() {
        return pmwccs;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Decapitalises to the property name "qt2CALID", so the capitals after the first letter are
     * preserved for name-based property copying.
     */
    public String getQt2CALID() {
        return qt2CALID;
    }

    public String getQt2CALID1() {
        return qt2CALID1;
    }

    public String getQt2CALID2() {
        return qt2CALID2;
    }

    public String getQt2CALID3() {
        return qt2CALID3;
    }

    public String getQt2CALID4() {
        return qt2CALID4;
    }

    public String getQt2CALID5() {
        return qt2CALID5;
    }

    public String getQt2CALID6() {
        return qt2CALID6;
    }

    public String getQt2CALID7() {
        return qt2CALID7;
    }

    public String getQt2CALID8() {
        return qt2CALID8;
    }

    public String getQt2CALID9() {
        return qt2CALID9;
    }

    public String getQt2CVN() {
        return qt2CVN;
    }

    public String getQt2CVN1() {
        return qt2CVN1;
    }

    public String getQt2CVN2() {
        return qt2CVN2;
    }

    public String getQt2CVN3() {
        return qt2CVN3;
    }

    public String getQt2CVN4() {
        return qt2CVN4;
    }

    public String getQt2CVN5() {
        return qt2CVN5;
    }

    public String getQt2CVN6() {
        return qt2CVN6;
    }

    public String getQt2CVN7() {
        return qt2CVN7;
    }

    public String getQt2CVN8() {
        return qt2CVN8;
    }

    public String getQt2CVN9() {
        return qt2CVN9;
    }

    /**
     * The module ID for the second "other" group, read on its own; it is not derived from the
     * CALID or CVN slots.
     */
    public String getQt2ModuleID() {
        return qt2ModuleID;
    }

    public String getQt3CALID() {
        return qt3CALID;
    }

    public String getQt3CALID1() {
        return qt3CALID1;
    }

    public String getQt3CALID2() {
        return qt3CALID2;
    }

    public String getQt3CALID3() {
        return qt3CALID3;
    }

    public String getQt3CALID4() {
        return qt3CALID4;
    }

    public String getQt3CALID5() {
        return qt3CALID5;
    }

    public String getQt3CALID6() {
        return qt3CALID6;
    }

    public String getQt3CALID7() {
        return qt3CALID7;
    }

    public String getQt3CALID8() {
        return qt3CALID8;
    }

    public String getQt3CALID9() {
        return qt3CALID9;
    }

    public String getQt3CVN() {
        return qt3CVN;
    }

    public String getQt3CVN1() {
        return qt3CVN1;
    }

    public String getQt3CVN2() {
        return qt3CVN2;
    }

    public String getQt3CVN3() {
        return qt3CVN3;
    }

    public String getQt3CVN4() {
        return qt3CVN4;
    }

    public String getQt3CVN5() {
        return qt3CVN5;
    }

    public String getQt3CVN6() {
        return qt3CVN6;
    }

    public String getQt3CVN7() {
        return qt3CVN7;
    }

    public String getQt3CVN8() {
        return qt3CVN8;
    }

    public String getQt3CVN9() {
        return qt3CVN9;
    }

    public String getQt3ModuleID() {
        return qt3ModuleID;
    }

    /**
     * Reads the module ID of the first "other" group, whose property name starts in lower case,
     * unlike ENGModuleID and SCRModuleID.
     */
    public String getQtModuleID() {
        return qtModuleID;
    }

    public String getQtcalid() {
        return qtcalid;
    }

    public String getQtcalid1() {
        return qtcalid1;
    }

    public String getQtcalid2() {
        return qtcalid2;
    }

    public String getQtcalid3() {
        return qtcalid3;
    }

    public String getQtcalid4() {
        return qtcalid4;
    }

    public String getQtcalid5() {
        return qtcalid5;
    }

    public String getQtcalid6() {
        return qtcalid6;
    }

    public String getQtcalid7() {
        return qtcalid7;
    }

    public String getQtcalid8() {
        return qtcalid8;
    }

    public String getQtcalid9() {
        return qtcalid9;
    }

    public String getQtcvn() {
        return qtcvn;
    }

    public String getQtcvn1() {
        return qtcvn1;
    }

    public String getQtcvn2() {
        return qtcvn2;
    }

    public String getQtcvn3() {
        return qtcvn3;
    }

    public String getQtcvn4() {
        return qtcvn4;
    }

    public String getQtcvn5() {
        return qtcvn5;
    }

    public String getQtcvn6() {
        return qtcvn6;
    }

    public String getQtcvn7() {
        return qtcvn7;
    }

    public String getQtcvn8() {
        return qtcvn8;
    }

    public String getQtcvn9() {
        return qtcvn9;
    }

    public String getQycq1fhcs() {
        return qycq1fhcs;
    }

    public String getQycq1iupr() {
        return qycq1iupr;
    }

    public String getQycq1wccs() {
        return qycq1wccs;
    }

    public String getQycq2fhcs() {
        return qycq2fhcs;
    }

    public String getQycq2iupr() {
        return qycq2iupr;
    }

    public String getQycq2wccs() {
        return qycq2wccs;
    }

    public String getRedet() {
        return redet;
    }

    public String getRedetterm() {
        return redetterm;
    }

    public String getRlfhcs() {
        return rlfhcs;
    }

    public String getRliupr() {
        return rliupr;
    }

    public String getRlwccs() {
        return rlwccs;
    }

    public String getRylx() {
        return rylx;
    }

    /**
     * As with ENGModuleID, the first two letters are capitals, so the JavaBeans property name
     * stays "SCRModuleID".
     */
    public String getSCRModuleID() {
        return SCRModuleID;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getTestTimes() {
        return testTimes;
    }

    public String getTxjg() {
        return txjg;
    }

    public String getTxyy() {
        return txyy;
    }

    public String getVcinumber() {
        return vcinumber;
    }

    /**
     * Returns exactly what was set, with no length or checksum check.
     */
    public String getVin() {
        return vin;
    }

    public String getWgjc() {
        return wgjc;
    }

    /**
     * An all-capital name gives the property "ZTBYZ" under java.beans rules, matching the field
     * and element name.
     */
    public String getZTBYZ() {
        return ZTBYZ;
    }

    public String getZyylfhcs() {
        return zyylfhcs;
    }

    public String getZyyliupr() {
        return zyyliupr;
    }

    /**
     * The last getter. Like every one before it, it is a plain read with no side effects.
     */
    public String getZyylwccs() {
        return zyylwccs;
    }

    /**
     * The setters that follow, again alphabetical, store the given reference as is, with no
     * validation, trimming or null check. Passing null replaces the empty default, and XStream
     * then omits that element from the output instead of writing an empty one.
     */
    public void setCalid1(String calid1) {
        this.calid1 = calid1;
    }

    public void setCalid2(String calid2) {
        this.calid2 = calid2;
    }

    public void setCalid3(String calid3) {
        this.calid3 = calid3;
    }

    public void setCalid4(String calid4) {
        this.calid4 = calid4;
    }

    public void setCalid5(String calid5) {
        this.calid5 = calid5;
    }

    public void setCalid6(String calid6) {
        this.calid6 = calid6;
    }

    public void setCalid7(String calid7) {
        this.calid7 = calid7;
    }

    public void setCalid8(String calid8) {
        this.calid8 = calid8;
    }

    public void setCalid9(String calid9) {
        this.calid9 = calid9;
    }

    public void setChq1fhcs(String chq1fhcs) {
        this.chq1fhcs = chq1fhcs;
    }

    /**
     * Stores the ratio text without checking it against chq1wccs and chq1fhcs; keeping the triple
     * consistent is the caller's responsibility.
     */
    public void setChq1iupr(String chq1iupr) {
        this.chq1iupr = chq1iupr;
    }

    public void setChq1wccs(String chq1wccs) {
        this.chq1wccs = chq1wccs;
    }

    public void setChq2fhcs(String chq2fhcs) {
        this.chq2fhcs = chq2fhcs;
    }

    public void setChq2iupr(String chq2iupr) {
        this.chq2iupr = chq2iupr;
    }

    public void setChq2wccs(String chq2wccs) {
        this.chq2wccs = chq2wccs;
    }

    /**
     * Any string is accepted, including values that other code does not recognise.
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCvn1(String cvn1) {
        this.cvn1 = cvn1;
    }

    public void setCvn2(String cvn2) {
        this.cvn2 = cvn2;
    }

    public void setCvn3(String cvn3) {
        this.cvn3 = cvn3;
    }

    public void setCvn4(String cvn4) {
        this.cvn4 = cvn4;
    }

    public void setCvn5(String cvn5) {
        this.cvn5 = cvn5;
    }

    public void setCvn6(String cvn6) {
        this.cvn6 = cvn6;
    }

    public void setCvn7(String cvn7) {
        this.cvn7 = cvn7;
    }

    public void setCvn8(String cvn8) {
        this.cvn8 = cvn8;
    }

    public void setCvn9(String cvn9) {
        this.cvn9 = cvn9;
    }

    public void setCylsh(String cylsh) {
        this.cylsh = cylsh;
    }

    public void setDetModel(String detModel) {
        this.detModel = detModel;
    }

    /**
     * The parameter has the same name as the field, so the "this." qualifier is what makes the
     * assignment reach the field; without it the parameter would be assigned to itself.
     */
    public void setENGModuleID(String ENGModuleID) {
        this.ENGModuleID = ENGModuleID;
    }

    public void setEckqpsxtfhcs(String eckqpsxtfhcs) {
        this.eckqpsxtfhcs = eckqpsxtfhcs;
    }

    public void setEckqpsxtiupr(String eckqpsxtiupr) {
        this.eckqpsxtiupr = eckqpsxtiupr;
    }

    public void setEckqpsxtwccs(String eckqpsxtwccs) {
        this.eckqpsxtwccs = eckqpsxtwccs;
    }

    public void setEgrvvtfhcs(String egrvvtfhcs) {
        this.egrvvtfhcs = egrvvtfhcs;
    }

    public void setEgrvvtiupr(String egrvvtiupr) {
        this.egrvvtiupr = egrvvtiupr;
    }

    public void setEgrvvtwccs(String egrvvtwccs) {
        this.egrvvtwccs = egrvvtwccs;
    }

    public void setEvapfhcs(String evapfhcs) {
        this.evapfhcs = evapfhcs;
    }

    public void setEvapiupr(String evapiupr) {
        this.evapiupr = evapiupr;
    }

    public void setEvapwccs(String evapwccs) {
        this.evapwccs = evapwccs;
    }

    /**
     * Sets only the base CVN slot; the numbered slots need their own setCvn1 to setCvn9 calls.
     */
    public void setFdjcalcvn(String fdjcalcvn) {
        this.fdjcalcvn = fdjcalcvn;
    }

    /**
     * Sets only the base CALID slot; calid1 to calid9 stay unchanged.
     */
    public void setFdjcalid(String fdjcalid) {
        this.fdjcalid = fdjcalid;
    }

    public void setFqfhcs(String fqfhcs) {
        this.fqfhcs = fqfhcs;
    }

    public void setFqiupr(String fqiupr) {
        this.fqiupr = fqiupr;
    }

    public void setFqwccs(String fqwccs) {
        this.fqwccs = fqwccs;
    }

    public void setGpf1fhcs(String gpf1fhcs) {
        this.gpf1fhcs = gpf1fhcs;
    }

    public void setGpf1iupr(String gpf1iupr) {
        this.gpf1iupr = gpf1iupr;
    }

    public void setGpf1wccs(String gpf1wccs) {
        this.gpf1wccs = gpf1wccs;
    }

    public void setGpf2fhcs(String gpf2fhcs) {
        this.gpf2fhcs = gpf2fhcs;
    }

    public void setGpf2iupr(String gpf2iupr) {
        this.gpf2iupr = gpf2iupr;
    }

    public void setGpf2wccs(String gpf2wccs) {
        this.gpf2wccs = gpf2wccs;
    }

    /**
     * Replaces the whole fault-code string; there is no append operation, so adding a code means
     * building the full new string.
     */
    public void setGzdm(String gzdm) {
        this.gzdm = gzdm;
    }

    public void setGzmh(String gzmh) {
        this.gzmh = gzmh;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public void setHcccalid(String hcccalid) {
        this.hcccalid = hcccalid;
    }

    public void setHcccalid1(String hcccalid1) {
        this.hcccalid1 = hcccalid1;
    }

    public void setHcccalid2(String hcccalid2) {
        this.hcccalid2 = hcccalid2;
    }

    public void setHcccalid3(String hcccalid3) {
        this.hcccalid3 = hcccalid3;
    }

    public void setHcccalid4(String hcccalid4) {
        this.hcccalid4 = hcccalid4;
    }

    public void setHcccalid5(String hcccalid5) {
        this.hcccalid5 = hcccalid5;
    }

    public void setHcccalid6(String hcccalid6) {
        this.hcccalid6 = hcccalid6;
    }

    public void setHcccalid7(String hcccalid7) {
        this.hcccalid7 = hcccalid7;
    }

    public void setHcccalid8(String hcccalid8) {
        this.hcccalid8 = hcccalid8;
    }

    public void setHcccalid9(String hcccalid9) {
        this.hcccalid9 = hcccalid9;
    }

    public void setHcccvn(String hcccvn) {
        this.hcccvn = hcccvn;
    }

    public void setHcccvn1(String hcccvn1) {
        this.hcccvn1 = hcccvn1;
    }

    public void setHcccvn2(String hcccvn2) {
        this.hcccvn2 = hcccvn2;
    }

    public void setHcccvn3(String hcccvn3) {
        this.hcccvn3 = hcccvn3;
    }

    public void setHcccvn4(String hcccvn4) {
        this.hcccvn4 = hcccvn4;
    }

    public void setHcccvn5(String hcccvn5) {
        this.hcccvn5 = hcccvn5;
    }

    public void setHcccvn6(String hcccvn6) {
        this.hcccvn6 = hcccvn6;
    }

    public void setHcccvn7(String hcccvn7) {
        this.hcccvn7 = hcccvn7;
    }

    public void setHcccvn8(String hcccvn8) {
        this.hcccvn8 = hcccvn8;
    }

    public void setHcccvn9(String hcccvn9) {
        this.hcccvn9 = hcccvn9;
    }

    /**
     * Stored without normalising case, spaces or width.
     */
    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public void setHycq1fhcs(String hycq1fhcs) {
        this.hycq1fhcs = hycq1fhcs;
    }

    public void setHycq1iupr(String hycq1iupr) {
        this.hycq1iupr = hycq1iupr;
    }

    public void setHycq1wccs(String hycq1wccs) {
        this.hycq1wccs = hycq1wccs;
    }

    public void setHycq2fhcs(String hycq2fhcs) {
        this.hycq2fhcs = hycq2fhcs;
    }

    public void setHycq2iupr(String hycq2iupr) {
        this.hycq2iupr = hycq2iupr;
    }

    public void setHycq2wccs(String hycq2wccs) {
        this.hycq2wccs = hycq2wccs;
    }

    /**
     * The result is not checked against the per-item fields, so a caller can set a result that
     * disagrees with them.
     */
    public void setJcjg(String jcjg) {
        this.jcjg = jcjg;
    }

    public void setJcry(String jcry) {
        this.jcry = jcry;
    }

    /**
     * The end time is stored as text with no check that it follows the kssj value.
     */
    public void setJssj(String jssj) {
        this.jssj = jssj;
    }

    public void setJxwwcxm(String jxwwcxm) {
        this.jxwwcxm = jxwwcxm;
    }

    public void setJxzt(String jxzt) {
        this.jxzt = jxzt;
    }

    public void setJxztxm(String jxztxm) {
        this.jxztxm = jxztxm;
    }

    public void setKrbbph1fhcs(String krbbph1fhcs) {
        this.krbbph1fhcs = krbbph1fhcs;
    }

    public void setKrbbph1iupr(String krbbph1iupr) {
        this.krbbph1iupr = krbbph1iupr;
    }

    public void setKrbbph1wccs(String krbbph1wccs) {
        this.krbbph1wccs = krbbph1wccs;
    }

    public void setKrbbph2fhcs(String krbbph2fhcs) {
        this.krbbph2fhcs = krbbph2fhcs;
    }

    public void setKrbbph2iupr(String krbbph2iupr) {
        this.krbbph2iupr = krbbph2iupr;
    }

    public void setKrbbph2wccs(String krbbph2wccs) {
        this.krbbph2wccs = krbbph2wccs;
    }

    /**
     * No format check; a time written in a different layout is stored and serialised as is.
     */
    public void setKssj(String kssj) {
        this.kssj = kssj;
    }

    public void setLicensePlateType(String licensePlateType) {
        this.licensePlateType = licensePlateType;
    }

    /**
     * Stores the text as given; a non-numeric value is accepted here and only fails later in
     * whichever code parses it.
     */
    public void setLjxslc(String ljxslc) {
        this.ljxslc = ljxslc;
    }

    /**
     * Independent of milxslc and obdxtgzzsq; setting the lamp state does not change either of
     * them.
     */
    public void setMilstatue(String milstatue) {
        this.milstatue = milstatue;
    }

    /**
     * The lamp mileage is not compared with ljxslc, so a value larger than the total is accepted.
     */
    public void setMilxslc(String milxslc) {
        this.milxslc = milxslc;
    }

    public void setNmhcfhcs(String nmhcfhcs) {
        this.nmhcfhcs = nmhcfhcs;
    }

    public void setNmhciupr(String nmhciupr) {
        this.nmhciupr = nmhciupr;
    }

    public void setNmhcwccs(String nmhcwccs) {
        this.nmhcwccs = nmhcwccs;
    }

    public void setNoxfhcs(String noxfhcs) {
        this.noxfhcs = noxfhcs;
    }

    public void setNoxiupr(String noxiupr) {
        this.noxiupr = noxiupr;
    }

    public void setNoxwccs(String noxwccs) {
        this.noxwccs = noxwccs;
    }

    public void setNoxxffhcs(String noxxffhcs) {
        this.noxxffhcs = noxxffhcs;
    }

    public void setNoxxfiupr(String noxxfiupr) {
        this.noxxfiupr = noxxfiupr;
    }

    public void setNoxxfwccs(String noxxfwccs) {
        this.noxxfwccs = noxxfwccs;
    }

    public void setObddet(String obddet) {
        this.obddet = obddet;
    }

    public void setObdxh(String obdxh) {
        this.obdxh = obdxh;
    }

    public void setObdxtgzzsq(String obdxtgzzsq) {
        this.obdxtgzzsq = obdxtgzzsq;
    }

    public void setObdxtgzzsqbj(String obdxtgzzsqbj) {
        this.obdxtgzzsqbj = obdxtgzzsqbj;
    }

    public void setPmfhcs(String pmfhcs) {
        this.pmfhcs = pmfhcs;
    }

    public void setPmiupr(String pmiupr) {
        this.pmiupr = pmiupr;
    }

    public void setPmwccs(String pmwccs) {
        this.pmwccs = pmwccs;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * The property name keeps its capitals, so a mapping tool must use "qt2CALID", not "qt2calid",
     * to reach this setter.
     */
    public void setQt2CALID(String qt2CALID) {
        this.qt2CALID = qt2CALID;
    }

    public void setQt2CALID1(String qt2CALID1) {
        this.qt2CALID1 = qt2CALID1;
    }

    public void setQt2CALID2(String qt2CALID2) {
        this.qt2CALID2 = qt2CALID2;
    }

    public void setQt2CALID3(String qt2CALID3) {
        this.qt2CALID3 = qt2CALID3;
    }

    public void setQt2CALID4(String qt2CALID4) {
        this.qt2CALID4 = qt2CALID4;
    }

    public void setQt2CALID5(String qt2CALID5) {
        this.qt2CALID5 = qt2CALID5;
    }

    public void setQt2CALID6(String qt2CALID6) {
        this.qt2CALID6 = qt2CALID6;
    }

    public void setQt2CALID7(String qt2CALID7) {
        this.qt2CALID7 = qt2CALID7;
    }

    public void setQt2CALID8(String qt2CALID8) {
        this.qt2CALID8 = qt2CALID8;
    }

    public void setQt2CALID9(String qt2CALID9) {
        this.qt2CALID9 = qt2CALID9;
    }

    public void setQt2CVN(String qt2CVN) {
        this.qt2CVN = qt2CVN;
    }

    public void setQt2CVN1(String qt2CVN1) {
        this.qt2CVN1 = qt2CVN1;
    }

    public void setQt2CVN2(String qt2CVN2) {
        this.qt2CVN2 = qt2CVN2;
    }

    public void setQt2CVN3(String qt2CVN3) {
        this.qt2CVN3 = qt2CVN3;
    }

    public void setQt2CVN4(String qt2CVN4) {
        this.qt2CVN4 = qt2CVN4;
    }

    public void setQt2CVN5(String qt2CVN5) {
        this.qt2CVN5 = qt2CVN5;
    }

    public void setQt2CVN6(String qt2CVN6) {
        this.qt2CVN6 = qt2CVN6;
    }

    public void setQt2CVN7(String qt2CVN7) {
        this.qt2CVN7 = qt2CVN7;
    }

    public void setQt2CVN8(String qt2CVN8) {
        this.qt2CVN8 = qt2CVN8;
    }

    public void setQt2CVN9(String qt2CVN9) {
        this.qt2CVN9 = qt2CVN9;
    }

    /**
     * Sets the module ID for the second "other" group without touching that group's CALID or CVN
     * slots.
     */
    public void setQt2ModuleID(String qt2ModuleID) {
        this.qt2ModuleID = qt2ModuleID;
    }

    public void setQt3CALID(String qt3CALID) {
        this.qt3CALID = qt3CALID;
    }

    public void setQt3CALID1(String qt3CALID1) {
        this.qt3CALID1 = qt3CALID1;
    }

    public void setQt3CALID2(String qt3CALID2) {
        this.qt3CALID2 = qt3CALID2;
    }

    public void setQt3CALID3(String qt3CALID3) {
        this.qt3CALID3 = qt3CALID3;
    }

    public void setQt3CALID4(String qt3CALID4) {
        this.qt3CALID4 = qt3CALID4;
    }

    public void setQt3CALID5(String qt3CALID5) {
        this.qt3CALID5 = qt3CALID5;
    }

    public void setQt3CALID6(String qt3CALID6) {
        this.qt3CALID6 = qt3CALID6;
    }

    public void setQt3CALID7(String qt3CALID7) {
        this.qt3CALID7 = qt3CALID7;
    }

    public void setQt3CALID8(String qt3CALID8) {
        this.qt3CALID8 = qt3CALID8;
    }

    public void setQt3CALID9(String qt3CALID9) {
        this.qt3CALID9 = qt3CALID9;
    }

    public void setQt3CVN(String qt3CVN) {
        this.qt3CVN = qt3CVN;
    }

    public void setQt3CVN1(String qt3CVN1) {
        this.qt3CVN1 = qt3CVN1;
    }

    public void setQt3CVN2(String qt3CVN2) {
        this.qt3CVN2 = qt3CVN2;
    }

    public void setQt3CVN3(String qt3CVN3) {
        this.qt3CVN3 = qt3CVN3;
    }

    public void setQt3CVN4(String qt3CVN4) {
        this.qt3CVN4 = qt3CVN4;
    }

    public void setQt3CVN5(String qt3CVN5) {
        this.qt3CVN5 = qt3CVN5;
    }

    public void setQt3CVN6(String qt3CVN6) {
        this.qt3CVN6 = qt3CVN6;
    }

    public void setQt3CVN7(String qt3CVN7) {
        this.qt3CVN7 = qt3CVN7;
    }

    public void setQt3CVN8(String qt3CVN8) {
        this.qt3CVN8 = qt3CVN8;
    }

    public void setQt3CVN9(String qt3CVN9) {
        this.qt3CVN9 = qt3CVN9;
    }

    /**
     * Sets the module ID for the third "other" group; the group's other fields have their own
     * setters.
     */
    public void setQt3ModuleID(String qt3ModuleID) {
        this.qt3ModuleID = qt3ModuleID;
    }

    /**
     * The lower-case property for the first "other" group's module ID.
     */
    public void setQtModuleID(String qtModuleID) {
        this.qtModuleID = qtModuleID;
    }

    public void setQtcalid(String qtcalid) {
        this.qtcalid = qtcalid;
    }

    public void setQtcalid1(String qtcalid1) {
        this.qtcalid1 = qtcalid1;
    }

    public void setQtcalid2(String qtcalid2) {
        this.qtcalid2 = qtcalid2;
    }

    public void setQtcalid3(String qtcalid3) {
        this.qtcalid3 = qtcalid3;
    }

    public void setQtcalid4(String qtcalid4) {
        this.qtcalid4 = qtcalid4;
    }

    public void setQtcalid5(String qtcalid5) {
        this.qtcalid5 = qtcalid5;
    }

    public void setQtcalid6(String qtcalid6) {
        this.qtcalid6 = qtcalid6;
    }

    public void setQtcalid7(String qtcalid7) {
        this.qtcalid7 = qtcalid7;
    }

    public void setQtcalid8(String qtcalid8) {
        this.qtcalid8 = qtcalid8;
    }

    public void setQtcalid9(String qtcalid9) {
        this.qtcalid9 = qtcalid9;
    }

    public void setQtcvn(String qtcvn) {
        this.qtcvn = qtcvn;
    }

    public void setQtcvn1(String qtcvn1) {
        this.qtcvn1 = qtcvn1;
    }

    public void setQtcvn2(String qtcvn2) {
        this.qtcvn2 = qtcvn2;
    }

    public void setQtcvn3(String qtcvn3) {
        this.qtcvn3 = qtcvn3;
    }

    public void setQtcvn4(String qtcvn4) {
        this.qtcvn4 = qtcvn4;
    }

    public void setQtcvn5(String qtcvn5) {
        this.qtcvn5 = qtcvn5;
    }

    public void setQtcvn6(String qtcvn6) {
        this.qtcvn6 = qtcvn6;
    }

    public void setQtcvn7(String qtcvn7) {
        this.qtcvn7 = qtcvn7;
    }

    public void setQtcvn8(String qtcvn8) {
        this.qtcvn8 = qtcvn8;
    }

    public void setQtcvn9(String qtcvn9) {
        this.qtcvn9 = qtcvn9;
    }

    public void setQycq1fhcs(String qycq1fhcs) {
        this.qycq1fhcs = qycq1fhcs;
    }

    public void setQycq1iupr(String qycq1iupr) {
        this.qycq1iupr = qycq1iupr;
    }

    public void setQycq1wccs(String qycq1wccs) {
        this.qycq1wccs = qycq1wccs;
    }

    public void setQycq2fhcs(String qycq2fhcs) {
        this.qycq2fhcs = qycq2fhcs;
    }

    public void setQycq2iupr(String qycq2iupr) {
        this.qycq2iupr = qycq2iupr;
    }

    public void setQycq2wccs(String qycq2wccs) {
        this.qycq2wccs = qycq2wccs;
    }

    /**
     * Setting the re-test flag does not change redetterm; callers that record a re-test must also
     * set the count.
     */
    public void setRedet(String redet) {
        this.redet = redet;
    }

    /**
     * The count is text, so "1" and "01" are different values in the serialised XML.
     */
    public void setRedetterm(String redetterm) {
        this.redetterm = redetterm;
    }

    public void setRlfhcs(String rlfhcs) {
        this.rlfhcs = rlfhcs;
    }

    public void setRliupr(String rliupr) {
        this.rliupr = rliupr;
    }

    public void setRlwccs(String rlwccs) {
        this.rlwccs = rlwccs;
    }

    public void setRylx(String rylx) {
        this.rylx = rylx;
    }

    /**
     * The same case-preserving naming as setENGModuleID; "this." is needed because the parameter
     * shadows the field.
     */
    public void setSCRModuleID(String SCRModuleID) {
        this.SCRModuleID = SCRModuleID;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    /**
     * Any text is accepted, so a non-numeric attempt count is stored unchanged.
     */
    public void setTestTimes(String testTimes) {
        this.testTimes = testTimes;
    }

    public void setTxjg(String txjg) {
        this.txjg = txjg;
    }

    public void setTxyy(String txyy) {
        this.txyy = txyy;
    }

    public void setVcinumber(String vcinumber) {
        this.vcinumber = vcinumber;
    }

    /**
     * No length or character check; the value is serialised exactly as passed.
     */
    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setWgjc(String wgjc) {
        this.wgjc = wgjc;
    }

    /**
     * The parameter shares the field's all-capital name, and the "this." prefix is what separates
     * them.
     */
    public void setZTBYZ(String ZTBYZ) {
        this.ZTBYZ = ZTBYZ;
    }

    public void setZyylfhcs(String zyylfhcs) {
        this.zyylfhcs = zyylfhcs;
    }

    public void setZyyliupr(String zyyliupr) {
        this.zyyliupr = zyyliupr;
    }

    /**
     * The last setter. Like all the others, it overwrites the field with the given reference, null
     * included.
     */
    public void setZyylwccs(String zyylwccs) {
        this.zyylwccs = zyylwccs;
    }
}
