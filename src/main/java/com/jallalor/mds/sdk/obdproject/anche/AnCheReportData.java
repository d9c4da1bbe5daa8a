/*
 * Collects one OBD check's data in a lazily created singleton and turns it into outgoing strings.
 * newResultBean fills a JBTCheckResultBean from AnCheSingleton, OBDParametersList and the ECU
 * list, and getReportData and saveDataStreamResultData add their own fields to it. The other save
 * methods build JSON through LinkedHashMaps, or XML by hand in one case. The lists are never
 * replaced, so they and the two times stay in the singleton across checks until a caller clears or
 * resets them.
 */
package com.jallalor.mds.sdk.obdproject.anche;

import android.text.TextUtils;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.ReadyStateParameters;
import com.jallalor.mds.sdk.obdproject.anche.bean.JBTCheckResultBean;
import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 单例：一次 OBD 检测的报告数据（ECU 信息、故障码、就绪状态、IUPR、数据流、冻结帧、起止时间），
 * 以及发给上位机和服务器的报文（JSON，华研为 XML）。
 */
public class AnCheReportData {
    private static AnCheReportData instance;

    /**
     * ecuInfos feeds the calibration fields through joinEcuValues; callers fill and read the other
     * lists.
     */
    private final List<ECUInfo> ecuInfos = new ArrayList<>();
    private final List<Dtc> dtcList = new ArrayList<>();
    private final List<DataStreamInfo> imReadyItems = new ArrayList<>();
    private final List<DataStreamInfo> IUPRInfos = new ArrayList<>();
    private final List<DataStreamInfo> dataStreamInfos = new ArrayList<>();
    private final List<DataStreamInfo> freezeFrameInfos = new ArrayList<>();
    /**
     * Null until set or first read. endTime stays an empty string until setEndTime, so a report
     * built before that has an empty jssj.
     */
    private String startTime;
    private String endTime = "";

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized AnCheReportData getInstance() {
        if (instance == null) {
            instance = new AnCheReportData();
        }
        return instance;
    }

    public List<ECUInfo> getEcuInfos() {
        return ecuInfos;
    }

    public List<Dtc> getDtcList() {
        return dtcList;
    }

    public List<DataStreamInfo> getImReadyItems() {
        return imReadyItems;
    }

    public List<DataStreamInfo> getIUPRInfos() {
        return IUPRInfos;
    }

    public List<DataStreamInfo> getDataStreamInfos() {
        return dataStreamInfos;
    }

    public List<DataStreamInfo> getFreezeFrameInfos() {
        return freezeFrameInfos;
    }

    /**
     * null clears the start time; the next getStartTime() stamps the current time.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        if (startTime == null) {
            startTime = now();
        }
        return startTime;
    }

    public void setEndTime() {
        endTime = now();
    }

    /**
     * Builds a new formatter on each call; the pattern gives 24-hour local time with seconds, 19
     * characters long, in the default locale.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 检测报告（JBTCheckResultBean 的 JSON），存入检测记录并由记录详情界面读回。
     *
     * @param txjg         通讯结果
     * @param jcjg         检测结果（合格/不合格）
     * @param txyy         通讯失败原因
     * @param redetterm    复检内容，空时取 AnCheSingleton 的复检内容
     * @param obdxtgzzsq   OBD 故障指示器结果
     * @param isConsistent VIN 是否一致，报告中没有对应字段
     * @param milxslc      MIL 灯点亮后行驶里程
     */
    public String getReportData(String txjg, String jcjg, String txyy, String redetterm, String obdxtgzzsq,
                                String isConsistent, String milxslc) {
        // Builds the shared report part first, then overlays the caller-supplied fields on it.
        AnCheSingleton singleton = AnCheSingleton.getInstance();
        JBTCheckResultBean bean = newResultBean();
        bean.setTxjg(txjg);
        bean.setJcjg(jcjg);
        bean.setTxyy(txyy);
        // Example: a null or empty redetterm takes getReCheckContent(), while A is kept as A.
        bean.setRedetterm(TextUtils.isEmpty(redetterm) ? singleton.getReCheckContent() : redetterm);
        bean.setObdxtgzzsq(obdxtgzzsq);
        bean.setMilxslc(milxslc);
        return GsonUtils.toJsonStr(bean);
    }

    /**
     * 报告中与检测过程无关的部分：车辆、设备、ECU 标定、故障码和就绪状态。
     */
    private JBTCheckResultBean newResultBean() {
        AnCheSingleton singleton = AnCheSingleton.getInstance();
        VehicleData vehicleData = OBDParametersList.getVehicleData();
        ReadyStateParameters readyState = OBDParametersList.getReadyStateParameters();
        JBTCheckResultBean bean = new JBTCheckResultBean();
        // Reading the start time here stamps it with the current time if none was set, so the
        // first report built fixes kssj.
        bean.setKssj(getStartTime());
        bean.setJssj(endTime);
        // Plate, fuel, VIN and mileage come from AnCheSingleton. cylsh, vehicle type and test
        // times come from the cached VehicleData, which after OBDParametersList.jbtClear is a
        // freshly constructed one.
        bean.setHphm(singleton.getPlateNum());
        bean.setRylx(singleton.getFuel());
        bean.setVin(singleton.getVinStr());
        bean.setLjxslc(singleton.getMileage());
        bean.setCylsh(vehicleData.getCylsh());
        bean.setLicensePlateType(vehicleData.getVehicleType());
        bean.setTestTimes(vehicleData.getTestTimes());
        // Each two-character prefix selects a group of ECU items by id, and their values are
        // joined in list order.
        bean.setFdjcalid(joinEcuValues("04"));
        bean.setFdjcalcvn(joinEcuValues("06"));
        bean.setQtcalid(joinEcuValues("24"));
        bean.setQtcvn(joinEcuValues("26"));
        bean.setGzdm(singleton.getDtcCode());
        bean.setGzmh(singleton.getDtcData());
        // Writes 有 when the fault lamp is reported on and 无 otherwise.
        bean.setObdxtgzzsqbj(singleton.isOBDSystemFaultLampOn() ? "有" : "无");
        // The ready-state text fields come from the current ReadyStateParameters, so a
        // readyStateClear before this leaves them as empty strings.
        bean.setJxzt(readyState.getImReadyState());
        bean.setJxztxm(readyState.getJxztxm());
        bean.setJxwwcxm(readyState.getJxwwcxm());
        bean.setWgjc(singleton.getWgjc());
        bean.setJcry(singleton.getCheckPeople());
        bean.setObddet(singleton.getObdDet());
        bean.setDetModel(singleton.getDetModel());
        bean.setVcinumber(singleton.getVciSn());
        bean.setHardVersion(singleton.getHardVersion());
        bean.setSoftVersion(singleton.getSoftVersion());
        bean.setProtocol(singleton.getProtocol());
        bean.setProductModel(singleton.getProductModel());
        return bean;
    }

    /** Values of the ECU items whose id starts with the prefix (0400..0409 and so on), each ended by ";". */
    private String joinEcuValues(String idPrefix) {
        // Example: id 0400 with value " ABC " and id 0401 with value "DEF" give "ABC;DEF;". Each
        // value is trimmed, and every one, the last included, ends with a semicolon.
        StringBuilder sb = new StringBuilder();
        for (ECUInfo info : ecuInfos) {
            // startsWith matches any id that begins with the prefix, so 0412 also counts for
            // prefix 04. Items with a null id are skipped, and no match yields an empty string.
            if (info.getStrId() != null && info.getStrId().startsWith(idPrefix)) {
                sb.append(info.getStrInformation().trim()).append(';');
            }
        }
        return sb.toString();
    }

    /**
     * LinkedHashMap keeps the keys in the order id, name, value, unit, so each JSON object lists
     * them in that order.
     */
    private static List<Map<String, String>> toItems(List<DataStreamInfo> infos) {
        List<Map<String, String>> items = new ArrayList<>();
        for (DataStreamInfo info : infos) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", info.getStrID());
            item.put("name", info.getStrCaption());
            item.put("value", info.getStrValue());
            item.put("unit", info.getStrUnit());
            items.add(item);
        }
        return items;
    }

    /**
     * The same shape for fault codes, with the keys code, description and status.
     */
    private static List<Map<String, String>> toDtcItems(List<Dtc> dtcs) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Dtc dtc : dtcs) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("code", dtc.getFaultCode());
            item.put("description", dtc.getDescription());
            item.put("status", dtc.getStatus());
            items.add(item);
        }
        return items;
    }

    /** 实时数据流，发给安车上位机。 */
    public String saveRealTimeDataStream(List<DataStreamInfo> infos) {
        // Result shape: an object with vin first, then dataStream as an array of toItems objects.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("vin", AnCheSingleton.getInstance().getVinStr());
        map.put("dataStream", toItems(infos));
        return GsonUtils.toJsonStr(map);
    }

    /** 华研实时数据（RTDataXml）：燃油类型为汽油或柴油标签，数据流与故障码逐项列出。 */
    public String saveHuaYanRealTimeDataStream(List<DataStreamInfo> infos, List<Dtc> dtcs, String gasoline, String diesel) {
        // Element order is fixed: VIN, OBDTYPE, the DataStream items, then the DTC items. An empty
        // list still writes its empty wrapper element.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?><Root>");
        appendXml(xml, "VIN", AnCheSingleton.getInstance().getVinStr());
        // An OBD type equal to gasoline writes gasoline; any other type, null included, writes
        // diesel.
        appendXml(xml, "OBDTYPE", gasoline.equals(AnCheSingleton.getInstance().getObdType()) ? gasoline : diesel);
        xml.append("<DataStream>");
        for (DataStreamInfo info : infos) {
            xml.append("<Item>");
            appendXml(xml, "ID", info.getStrID());
            appendXml(xml, "Name", info.getStrCaption());
            appendXml(xml, "Value", info.getStrValue());
            appendXml(xml, "Unit", info.getStrUnit());
            xml.append("</Item>");
        }
        xml.append("</DataStream><DTC>");
        for (Dtc dtc : dtcs) {
            xml.append("<Item>");
            // Only code and description go into the XML; the status that toDtcItems puts into JSON
            // is left out here.
            appendXml(xml, "Code", dtc.getFaultCode());
            appendXml(xml, "Description", dtc.getDescription());
            xml.append("</Item>");
        }
        return xml.append("</DTC></Root>").toString();
    }

    private static void appendXml(StringBuilder xml, String tag, String value) {
        // & is replaced first so the entities added for < and > are not escaped again. Example:
        // A<B&C becomes A&lt;B&amp;C, and null becomes an empty element.
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
    }

    /** 尺道实时数据（上传参数 data）。 */
    public String saveChiDaRealTimeDataStream(List<DataStreamInfo> infos, String checkStatus, String gasoline, String diesel) {
        // Keys in the order zt, obdType, dataStream; obdType follows the same gasoline-or-diesel
        // rule as the XML method.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("zt", checkStatus);
        map.put("obdType", gasoline.equals(AnCheSingleton.getInstance().getObdType()) ? gasoline : diesel);
        map.put("dataStream", toItems(infos));
        return GsonUtils.toJsonStr(map);
    }

    /** 实时数据流、故障码和车辆信息（ECUInfo 项），经 websocket 发给上位机。 */
    public String saveJBTRealTimeDataStream(List<DataStreamInfo> infos, List<Dtc> dtcs, List<Object> vehicleInfos) {
        List<Map<String, String>> vehicle = new ArrayList<>();
        // Entries that are not ECUInfo are skipped without notice, so the vehicleInfo array can be
        // shorter than the input list.
        for (Object o : vehicleInfos) {
            if (o instanceof ECUInfo) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", ((ECUInfo) o).getStrId());
                item.put("name", ((ECUInfo) o).getStrCaption());
                item.put("value", ((ECUInfo) o).getStrInformation());
                vehicle.add(item);
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("vehicleInfo", vehicle);
        map.put("dataStream", toItems(infos));
        map.put("dtc", toDtcItems(dtcs));
        return GsonUtils.toJsonStr(map);
    }

    /** 新能源数据流（上传参数 obdData）。 */
    public String saveNewEnergyRealTimeDataStream(List<DataStreamInfo> infos) {
        // Returns a bare JSON array of toItems objects, with no wrapping object or VIN.
        return GsonUtils.toJsonStr(toItems(infos));
    }

    /** 实时故障码，发给上位机。 */
    public String saveJbtRealTimeDtcData(List<Dtc> dtcs) {
        // Puts the fault codes under a single dtc key, using the same item shape as
        // saveJBTRealTimeDataStream.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("dtc", toDtcItems(dtcs));
        return GsonUtils.toJsonStr(map);
    }

    /** 数据流检测结束后的结果：报告字段加冻结帧和故障码。 */
    public String saveDataStreamResultData(List<DataStreamInfo> freezeFrames, List<Dtc> dtcs, String milxslc, String buildConfigFlavor) {
        // Starts from a fresh report bean, so txjg, jcjg, txyy, redetterm and obdxtgzzsq stay
        // unset. Only milxslc is added, and the bean sits under the result key next to freezeFrame
        // and dtc.
        JBTCheckResultBean bean = newResultBean();
        bean.setMilxslc(milxslc);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", bean);
        map.put("freezeFrame", toItems(freezeFrames));
        map.put("dtc", toDtcItems(dtcs));
        return GsonUtils.toJsonStr(map);
    }

    /** 外观检验结果，随照片发给上位机。 */
    public String saveJbtAppearanceCheckData(String visualTestData, String checkResult, String opinion, String mileage) {
        // Plate and VIN are read from AnCheSingleton at call time; the other four values are
        // copied as given, in this key order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("hphm", AnCheSingleton.getInstance().getPlateNum());
        map.put("vin", AnCheSingleton.getInstance().getVinStr());
        map.put("visualTestData", visualTestData);
        map.put("checkResult", checkResult);
        map.put("opinion", opinion);
        map.put("mileage", mileage);
        return GsonUtils.toJsonStr(map);
    }
}
