// Stand-in for the inspection station's SOAP 1.2 web service, written from the app's webservice
// presenters: each parameter and each answer is Base64 of GB2312 text, the answer text is JSON. Answers
// come from the state folder: accounts, the orders (vehicles to check) the tester enters, and the
// stored results; a checked order leaves the list.
//
//   --port P (any path)  --dir D (accounts.json, orders.json, results.json, log.txt)
//   --account UserName:Pwd[:Devno] (repeatable)
//   admin: GET|POST /admin/{accounts|orders|results} lists, or adds a JSON object or array
package stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StationSoapServer extends HttpStation {
    private static final Charset GB2312 = Charset.forName("GB2312");

    public static void main(String[] args) throws IOException {
        System.out.println("station SOAP on " + start(args).port());
    }

    public static StationSoapServer start(String... args) throws IOException {
        return new StationSoapServer(State.options(args));
    }

    StationSoapServer(Map<String, String> options) throws IOException {
        super(options, "UserName", "Pwd", "Devno");
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String method;
        String namespace;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            Element body = (Element) DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element call = first(body.getFirstChild());
            method = call.getLocalName();
            namespace = call.getNamespaceURI();
            for (Element param = first(call.getFirstChild()); param != null; param = first(param.getNextSibling())) {
                params.put(param.getLocalName(), new String(Base64.getMimeDecoder().decode(param.getTextContent().trim()), GB2312));
            }
        } catch (Exception e) {
            state.log("not a SOAP call: " + e);
            fault(exchange, "not a SOAP call");
            return;
        }
        String text = answer(method, params);
        if (text == null) {
            state.log("method not served: " + method + " " + params);
            fault(exchange, "method not served: " + method);
            return;
        }
        String result = Base64.getEncoder().encodeToString(text.getBytes(GB2312));
        State.answer(exchange, 200, "application/soap+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + result + "</" + method + "Result>"
                + "</" + method + "Response></soap:Body></soap:Envelope>");
    }

    /** The answer text of a method, null for a method the stand-in does not serve. */
    private String answer(String method, Map<String, String> params) throws IOException {
        switch (method) {
            case "PDALogin":
                for (JsonElement account : state.list("accounts")) {
                    JsonObject entry = account.getAsJsonObject();
                    if (State.text(entry, "UserName").equals(params.get("UserName")) && State.text(entry, "Pwd").equals(params.get("Pwd"))
                            && (State.text(entry, "Devno").isEmpty() || State.text(entry, "Devno").equals(params.get("Devno")))) {
                        return "{\"Code\":\"1\",\"Message\":\"登录成功\",\"Name\":" + State.GSON.toJson(params.get("UserName")) + "}";
                    }
                }
                return "{\"Code\":\"0\",\"Message\":\"用户名或密码错误\"}";
            case "GetObdOrderList":
                return state.list("orders").toString();
            case "GetOrderList":
                JsonArray orders = new JsonArray();
                for (JsonElement order : state.list("orders")) {
                    String number = params.getOrDefault("Number", "");
                    if (State.text(order.getAsJsonObject(), "HPHM").contains(number) || State.text(order.getAsJsonObject(), "JCLSH").contains(number)) {
                        orders.add(order);
                    }
                }
                return orders.toString();
            case "QueryCarInfo":
                for (JsonElement order : state.list("orders")) {
                    if (State.text(order.getAsJsonObject(), "JCLSH").equals(params.get("JCLSH"))) {
                        return order.toString();
                    }
                }
                return "{\"Code\":\"0\",\"Message\":\"未找到\"}";
            case "QueryTime":
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            case "HBObdCheckCar":
            case "HBOutCheckCar":
            case "HBObdRTData":
                JsonObject result = State.GSON.toJsonTree(params).getAsJsonObject();
                result.addProperty("method", method);
                state.add("results", result);
                if (method.equals("HBObdCheckCar")) {
                    state.remove("orders", "JCLSH", params.get("JCLSH"));
                }
                return "{\"Code\":\"1\"}";
            default:
                return null;
        }
    }

    private static Element first(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static void fault(HttpExchange exchange, String reason) throws IOException {
        State.answer(exchange, 500, "application/soap+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + reason
                + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>");
    }
}
