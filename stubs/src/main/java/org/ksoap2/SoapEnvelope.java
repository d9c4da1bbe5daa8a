// Stands in for ksoap2's SoapEnvelope (Maven Central does not serve ksoap2).
package org.ksoap2;

/**
 * Holds bodies only; ksoap2's envelope also parses and writes the XML.
 */
public class SoapEnvelope {
    public static final int VER12 = 120;

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
