/*
 * Holds the fields of a login reply: seven strings with plain getters and setters and no defaults,
 * so any field missing from the parsed reply stays null.
 */
package com.jallalor.mds.sdk.obdproject.webservice.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Under XStream's default naming, the root element is Response and each child element matches a
 * field name exactly, case included. Renaming a field such as TSNO therefore changes which element
 * fills it.
 */
@XStreamAlias("Response")
public class LoginReturnBean {

    private String Code;
    private String Message;
    private String Id;
    private String Name;
    private String TSNO;
    private String TSName;
    private String STATIONHOST;

    public String getCode() {
        return Code;
    }

    public String getId() {
        return Id;
    }

    public String getMessage() {
        return Message;
    }

    public String getName() {
        return Name;
    }

    public String getSTATIONHOST() {
        return STATIONHOST;
    }

    public String getTSNO() {
        return TSNO;
    }

    public String getTSName() {
        return TSName;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setSTATIONHOST(String STATIONHOST) {
        this.STATIONHOST = STATIONHOST;
    }

    public void setTSNO(String TSNO) {
        this.TSNO = TSNO;
    }

    public void setTSName(String TSName) {
        this.TSName = TSName;
    }
}
