/*
 * Holds the parameters strCaculateType, strFormat, strFormula, strValidByteNumber,
 * strValidByteOffset and strCommand as raw strings. Every member is a setter, so nothing in this
 * class reads the values back. DataStream and EcuInfo each hold one of these.
 */
package com.jallalor.mds.sdk.xml.model;

public class DataStreamParam implements java.io.Serializable {
    private String strCaculateType;
    private String strFormat;
    private String strFormula;
    private String strValidByteNumber;
    private String strValidByteOffset;

    public void setStrCaculateType(String strCaculateType) {
        this.strCaculateType = strCaculateType;
    }

    public void setStrFormat(String strFormat) {
        this.strFormat = strFormat;
    }

    public void setStrFormula(String strFormula) {
        this.strFormula = strFormula;
    }

    public void setStrValidByteNumber(String strValidByteNumber) {
        this.strValidByteNumber = strValidByteNumber;
    }

    public void setStrValidByteOffset(String strValidByteOffset) {
        this.strValidByteOffset = strValidByteOffset;
    }

    /**
     * An instance field like the others even though it is declared after the setters. Only
     * setStrCommand writes it.
     */
    private String strCommand;

    public void setStrCommand(String strCommand) {
        this.strCommand = strCommand;
    }
}
