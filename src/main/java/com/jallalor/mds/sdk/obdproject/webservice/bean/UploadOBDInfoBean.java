/*
 * Collects the values of one OBD inspection upload in a bean that XStream can serialize under a
 * Root element. Scalar results are strings with preset defaults. Ready state, freeze data, IUPR
 * data and the three module entries are nested objects built at construction, so a new instance
 * already has a complete tree. The getters return the live nested objects, so callers either fill
 * them in place or replace them through the setters, and nothing is validated.
 */
package com.jallalor.mds.sdk.obdproject.webservice.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The root element is named Root because of this alias. Child element names follow the field
 * names, so renaming a field changes the XML.
 */
@XStreamAlias("Root")
public class UploadOBDInfoBean {

    private String VIN = "";                        //VIN码
    private String OBDTYPE = "";
    /**
     * Unlike most fields, OBDCODE starts at "01" and the indicator fields below start at "0". An
     * upload that never sets them still carries these values rather than empty text.
     */
    private String OBDCODE = "01";
    private String ODO = "";                        //里程
    private String OBDProtocol = "";                //OBD协议
    private String FaultIndicator = "0";             //检测仪器软件程序存储完成指示
    private String Communication = "0";              //检测仪器通讯正常指示
    private String CommunicationFailureMsg = "0";    //检测仪器通讯不正常具体问题信息
    private String FaultIndicatingLamp = "0";        //故障指示灯（MIL）工作情况指示
    private String ReadyState = "";                  // 就绪状态信息，以字符串表示
    private ReadyStateMsg ReadyStateMsg = new ReadyStateMsg();
    /**
     * Defaults to the text "0.0". The setter accepts any string, so no numeric format is enforced.
     */
    private String MILLampMileage = "0.0";       //MIL灯点亮时行驶里程
    private FreezeDataMsg FreezeDataMsg = new FreezeDataMsg();
    private IUPRDataMsg IUPRDataMsg = new IUPRDataMsg();
    /**
     * ECU, ENGINE and the OTHER entry each start as new instances whose three strings are empty.
     * Passing null to their setters drops that element, because XStream omits null fields.
     */
    private ECU ECU = new ECU();
    private ENGINE ENGINE = new ENGINE();
    /**
     * The field is named mOTHER while its accessors are getOTHER and setOTHER, so under XStream's
     * default naming the element is written as mOTHER.
     */
    private OTHER mOTHER = new OTHER();

    /**
     * The result and recheck fields default to empty strings, so they are written as empty
     * elements when left unset.
     */
    private String CheckResult = "";
    private String IsRecheck = "";
    private String RecheckContent = "";
    private String RecheckCondItIon = "";
    private String obdcommcl = "";//通信异常处理方式
    private String obdcommcx = "";//通信异常处理情形
    private String txqkyy = "";

    public String getCheckResult() {
        return CheckResult;
    }

    public String getCommunication() {
        return Communication;
    }

    public String getCommunicationFailureMsg() {
        return CommunicationFailureMsg;
    }

    public ECU getECU() {
        return ECU;
    }

    public ENGINE getENGINE() {
        return ENGINE;
    }

    public String getFaultIndicatingLamp() {
        return FaultIndicatingLamp;
    }

    public String getFaultIndicator() {
        return FaultIndicator;
    }

    public FreezeDataMsg getFreezeDataMsg() {
        return FreezeDataMsg;
    }

    public IUPRDataMsg getIUPRDataMsg() {
        return IUPRDataMsg;
    }

    public String getIsRecheck() {
        return IsRecheck;
    }

    public String getMILLampMileage() {
        return MILLampMileage;
    }

    public String getOBDProtocol() {
        return OBDProtocol;
    }

    public String getOBDTYPE() {
        return OBDTYPE;
    }

    public String getODO() {
        return ODO;
    }

    /**
     * Reads the mOTHER field. The returned object is the live instance, so changes made to it
     * appear in the serialized upload.
     */
    public OTHER getOTHER() {
        return mOTHER;
    }

    public String getReadyState() {
        return ReadyState;
    }

    public ReadyStateMsg getReadyStateMsg() {
        return ReadyStateMsg;
    }

    public String getRecheckCondItIon() {
        return RecheckCondItIon;
    }

    public String getRecheckContent() {
        return RecheckContent;
    }

    public String getVIN() {
        return VIN;
    }

    public void setCheckResult(String CheckResult) {
        this.CheckResult = CheckResult;
    }

    public void setCommunication(String Communication) {
        this.Communication = Communication;
    }

    public void setCommunicationFailureMsg(String CommunicationFailureMsg) {
        this.CommunicationFailureMsg = CommunicationFailureMsg;
    }

    public void setECU(ECU ECU) {
        this.ECU = ECU;
    }

    public void setENGINE(ENGINE ENGINE) {
        this.ENGINE = ENGINE;
    }

    public void setFaultIndicatingLamp(String FaultIndicatingLamp) {
        this.FaultIndicatingLamp = FaultIndicatingLamp;
    }

    public void setFaultIndicator(String FaultIndicator) {
        this.FaultIndicator = FaultIndicator;
    }

    public void setFreezeDataMsg(FreezeDataMsg FreezeDataMsg) {
        this.FreezeDataMsg = FreezeDataMsg;
    }

    public void setIUPRDataMsg(IUPRDataMsg IUPRDataMsg) {
        this.IUPRDataMsg = IUPRDataMsg;
    }

    public void setIsRecheck(String IsRecheck) {
        this.IsRecheck = IsRecheck;
    }

    public void setMILLampMileage(String MILLampMileage) {
        this.MILLampMileage = MILLampMileage;
    }

    public void setOBDProtocol(String OBDProtocol) {
        this.OBDProtocol = OBDProtocol;
    }

    public void setOBDTYPE(String OBDTYPE) {
        this.OBDTYPE = OBDTYPE;
    }

    public void setODO(String ODO) {
        this.ODO = ODO;
    }

    public void setOTHER(OTHER OTHER) {
        this.mOTHER = OTHER;
    }

    public void setReadyState(String ReadyState) {
        this.ReadyState = ReadyState;
    }

    public void setReadyStateMsg(ReadyStateMsg ReadyStateMsg) {
        this.ReadyStateMsg = ReadyStateMsg;
    }

    public void setRecheckCondItIon(String RecheckCondItIon) {
        this.RecheckCondItIon = RecheckCondItIon;
    }

    public void setRecheckContent(String RecheckContent) {
        this.RecheckContent = RecheckContent;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }
}
