// Stands in for ksoap2's HttpTransportSE (Maven Central does not serve ksoap2). There is no
// network here: every call fails with an IOException, as when the server cannot be reached.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class HttpTransportSE {
    public boolean debug;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        throw new IOException("no network: " + url);
    }
}
