/*
 * Technician profile as the server sends it, read-only and Serializable. Unlike BusinessInfoBean,
 * its fields have no starting values, so a field absent from the reply reads null rather than "".
 * Pairs such as grade and gradeString are held side by side, and neither value is derived from the
 * other here.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

import java.io.Serializable;
import java.util.List;

public class TechnicianInfoBean implements Serializable {
    private String userName;
    private String nickname;
    private String sexString;
    /**
     * Numeric-looking values such as age, repairAge, fraction, diagnosisCount, count and integral
     * are all kept as Strings. A caller must parse them before doing arithmetic, and a missing
     * value is null, not 0.
     */
    private String age;
    private String fansAge;
    private String province;
    private String city;
    private String region;
    private String serviceArea;
    private String contact;
    private String email;
    private String autograph;
    private String grade;
    private String gradeString;
    private String brand;
    private String maintenanceType;
    private String repairAge;
    private String specialty;
    private String headerImage;
    private String certifiedStateString;
    private String evaluateLevel;
    private String fraction;
    private String diagnosisCount;
    private String count;
    private String integral;
    /**
     * This can be null. The StyleListBean lookups accept a null list and return null, so passing
     * it straight to getTechFront and the other lookups does not throw.
     */
    private List<StyleListBean> styleList;

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSexString() {
        return sexString;
    }

    public String getAge() {
        return age;
    }

    public String getFansAge() {
        return fansAge;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getAutograph() {
        return autograph;
    }

    public String getGrade() {
        return grade;
    }

    public String getGradeString() {
        return gradeString;
    }

    public String getBrand() {
        return brand;
    }

    public String getMaintenanceType() {
        return maintenanceType;
    }

    public String getRepairAge() {
        return repairAge;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getCertifiedStateString() {
        return certifiedStateString;
    }

    public String getEvaluateLevel() {
        return evaluateLevel;
    }

    public String getFraction() {
        return fraction;
    }

    public String getDiagnosisCount() {
        return diagnosisCount;
    }

    public String getCount() {
        return count;
    }

    public String getIntegral() {
        return integral;
    }

    public List<StyleListBean> getStyleList() {
        return styleList;
    }
}
