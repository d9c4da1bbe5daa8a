// Stands in for ksoap2's HttpTransportSE (Maven Central does not serve ksoap2): call posts the
// envelope's request object as a SOAP 1.2 message to the URL and reads the first element of the
// answer's body into envelope.bodyIn (its child elements as properties, in order); a SOAP fault or an
// unreachable server is an IOException.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    /**
     * Ignored here; in ksoap2 it keeps the request and response dumps.
     */
    public boolean debug;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        // envelope.version is not read, while ksoap2 picks the SOAP namespace by it.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"http://www.w3.org/2003/05/soap-envelope\"><v:Body><")
                .append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            xml.append('<').append(request.getPropertyName(i)).append('>')
                    .append(String.valueOf(request.getProperty(i)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(request.getPropertyName(i)).append('>');
        }
        xml.append("</").append(request.getName()).append("></v:Body></v:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            // Down to the element inside Body.
            while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("no SOAP body from " + url);
                }
            }
            parser.nextTag();
            if ("Fault".equals(parser.getName())) {
                // The reason: Text in SOAP 1.2, faultstring in 1.1.
                while (parser.next() != XmlPullParser.END_DOCUMENT
                        && !(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().matches("Text|faultstring"))) {
                }
                // ksoap2 throws SoapFault, an IOException holding the fault's parts; this one
                // carries only the reason text.
                throw new IOException("SOAP fault from " + url + ": " + (parser.getEventType() == XmlPullParser.START_TAG ? parser.nextText() : ""));
            }
            SoapObject answer = new SoapObject(parser.getNamespace(), parser.getName());
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Values stay Strings, and a child with elements of its own makes nextText throw;
                // ksoap2 gives SoapPrimitive values and nested SoapObjects.
                answer.addProperty(name, parser.nextText());
            }
            envelope.bodyIn = answer;
        } finally {
            in.close();
        }
    }
}
