// Stands in for ksoap2's SoapSerializationEnvelope (Maven Central does not serve ksoap2).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The first property of the response body, or null when the body holds none.
     */
    public Object getResponse() {
        // ksoap2 returns a Vector of all properties when there are several; this gives only the
        // first.
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }
}
