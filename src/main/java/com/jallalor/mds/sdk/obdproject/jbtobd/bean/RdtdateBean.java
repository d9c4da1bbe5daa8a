/*
 * Plain data holder for one set of vehicle running values, mapped to and from XML by XStream
 * through the class alias. Every value, whether a count, a state code or a measurement, is kept as
 * an uninterpreted string, so parsing, units and range checks are left to whoever reads or writes
 * it. Each field has one getter and one setter and nothing else; the class holds no logic, keeps
 * no shared state and needs no call order.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream uses this alias as the element name for the class, so XML written by or fed to an
 * XStream instance uses rdtdate rather than the full class name; the alias only takes effect when
 * that instance has processed this class's annotations or has auto-detection turned on.
 */
@XStreamAlias("rdtdate")
public class RdtdateBean {

    /**
     * Every field starts as an empty string, so a bean created with new and never filled returns
     * empty text from each getter instead of null; since XStream maps fields to child elements by
     * their names by default, renaming any field changes the XML it expects.
     */
    private String drivemotorsno = "";       // 驱动电机个数
    private String engstate = "";            // 发动机状态
    private String crankshaftspeed = "";     // 曲轴转速
    /**
     * fuelrate here and fuelcellrate below share the same description but are distinct fields and
     * distinct XML elements; setting one never changes the other.
     */
    private String fuelrate = "";            // 燃料消耗率
    private String carstate = "";            // 车辆状态
    private String batterystate = "";        // 动力蓄电池状态
    private String runstate = "";            // 车辆行驶状态
    private String speed = "";               // 车速
    private String odo = "";                 // 里程数
    private String allvoltage = "";          // 总电压
    private String allcurrent = "";          // 总电流
    private String soc = "";                 // SOC
    private String dcdc = "";                // DCDC状态
    private String gear = "";                // 档位
    private String resistance = "";          // 绝缘电阻
    private String fuelcellvolt = "";        // 燃料电池电压
    private String fuelcellcurrent = "";     // 燃料电池电流
    private String fuelcellrate = "";        // 燃料消耗率
    private String fueltempprobes = "";      // 燃料电池温度探针个数
    private String probetemp = "";           // 燃料电池温度探针最高温度
    private String hydrogenmaxtemp = "";     // 氢系统最高温度
    private String hydrogenmaxprobes = "";   // 氢系统最高温度探针代号
    private String hydrogenmaxconc = "";     // 氢最高浓度
    private String hydrogenmaxconcno = "";   // 氢最高浓度传感器代码
    private String hydrogenmaxpres = "";     // 氢最高压力
    private String hydrogenmaxpresno = "";   // 氢最高压力传感器代号
    /**
     * pressuredcdc and dcdc likewise share a description yet are independent fields, each read and
     * written only through its own accessor pair.
     */
    private String pressuredcdc = "";        // DC/DC状态

    /**
     * The getters below are ordered alphabetically rather than in field order; each returns the
     * stored reference as is, which is the empty-string default, the last value set, or null if
     * null was set.
     */
    public String getAllcurrent() {
        return allcurrent;
    }

    public String getAllvoltage() {
        return allvoltage;
    }

    public String getBatterystate() {
        return batterystate;
    }

    public String getCarstate() {
        return carstate;
    }

    public String getCrankshaftspeed() {
        return crankshaftspeed;
    }

    public String getDcdc() {
        return dcdc;
    }

    public String getDrivemotorsno() {
        return drivemotorsno;
    }

    public String getEngstate() {
        return engstate;
    }

    public String getFuelcellcurrent() {
        return fuelcellcurrent;
    }

    public String getFuelcellrate() {
        return fuelcellrate;
    }

    public String getFuelcellvolt() {
        return fuelcellvolt;
    }

    public String getFuelrate() {
        return fuelrate;
    }

    public String getFueltempprobes() {
        return fueltempprobes;
    }

    public String getGear() {
        return gear;
    }

    public String getHydrogenmaxconc() {
        return hydrogenmaxconc;
    }

    public String getHydrogenmaxconcno() {
        return hydrogenmaxconcno;
    }

    public String getHydrogenmaxpres() {
        return hydrogenmaxpres;
    }

    public String getHydrogenmaxpresno() {
        return hydrogenmaxpresno;
    }

    public String getHydrogenmaxprobes() {
        return hydrogenmaxprobes;
    }

    public String getHydrogenmaxtemp() {
        return hydrogenmaxtemp;
    }

    public String getOdo() {
        return odo;
    }

    public String getPressuredcdc() {
        return pressuredcdc;
    }

    public String getProbetemp() {
        return probetemp;
    }

    public String getResistance() {
        return resistance;
    }

    public String getRunstate() {
        return runstate;
    }

    public String getSoc() {
        return soc;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * Setters store the argument unchanged with no trimming, validation or null check, so passing
     * null replaces the empty-string default and the matching getter will then return null.
     */
    public void setAllcurrent(String allcurrent) {
        this.allcurrent = allcurrent;
    }

    public void setAllvoltage(String allvoltage) {
        this.allvoltage = allvoltage;
    }

    public void setBatterystate(String batterystate) {
        this.batterystate = batterystate;
    }

    public void setCarstate(String carstate) {
        this.carstate = carstate;
    }

    public void setCrankshaftspeed(String crankshaftspeed) {
        this.crankshaftspeed = crankshaftspeed;
    }

    public void setDcdc(String dcdc) {
        this.dcdc = dcdc;
    }

    public void setDrivemotorsno(String drivemotorsno) {
        this.drivemotorsno = drivemotorsno;
    }

    public void setEngstate(String engstate) {
        this.engstate = engstate;
    }

    public void setFuelcellcurrent(String fuelcellcurrent) {
        this.fuelcellcurrent = fuelcellcurrent;
    }

    public void setFuelcellrate(String fuelcellrate) {
        this.fuelcellrate = fuelcellrate;
    }

    public void setFuelcellvolt(String fuelcellvolt) {
        this.fuelcellvolt = fuelcellvolt;
    }

    public void setFuelrate(String fuelrate) {
        this.fuelrate = fuelrate;
    }

    public void setFueltempprobes(String fueltempprobes) {
        this.fueltempprobes = fueltempprobes;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public void setHydrogenmaxconc(String hydrogenmaxconc) {
        this.hydrogenmaxconc = hydrogenmaxconc;
    }

    public void setHydrogenmaxconcno(String hydrogenmaxconcno) {
        this.hydrogenmaxconcno = hydrogenmaxconcno;
    }

    public void setHydrogenmaxpres(String hydrogenmaxpres) {
        this.hydrogenmaxpres = hydrogenmaxpres;
    }

    public void setHydrogenmaxpresno(String hydrogenmaxpresno) {
        this.hydrogenmaxpresno = hydrogenmaxpresno;
    }

    public void setHydrogenmaxprobes(String hydrogenmaxprobes) {
        this.hydrogenmaxprobes = hydrogenmaxprobes;
    }

    public void setHydrogenmaxtemp(String hydrogenmaxtemp) {
        this.hydrogenmaxtemp = hydrogenmaxtemp;
    }

    public void setOdo(String odo) {
        this.odo = odo;
    }

    public void setPressuredcdc(String pressuredcdc) {
        this.pressuredcdc = pressuredcdc;
    }

    public void setProbetemp(String probetemp) {
        this.probetemp = probetemp;
    }

    public void setResistance(String resistance) {
        this.resistance = resistance;
    }

    public void setRunstate(String runstate) {
        this.runstate = runstate;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    /**
     * As with every setter here, the value is kept as text, so a speed given as "60.5" is stored
     * exactly as that string, with no rounding or unit conversion.
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
