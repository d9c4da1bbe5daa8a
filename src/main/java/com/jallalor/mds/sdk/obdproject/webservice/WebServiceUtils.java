/*
 * Runs a SOAP 1.2 web service call with ksoap2 on a worker thread and hands the result back
 * through a Handler to a DialogWebServiceCallback. call builds the request envelope from the
 * property map, invokes onStart, and submits the request to an executor. The worker posts a
 * message whose arg1 is SUCCESS_FLAG or ERROR_FLAG, and the Handler then calls onSuccess or
 * onError. The static isDotNet and LAST_FLAG are shared by all calls: isDotNet is read as each
 * envelope is built, and LAST_FLAG is rewritten by each running request.
 */
package com.jallalor.mds.sdk.obdproject.webservice;

import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.helper.log.android.Logger;

import androidx.collection.SimpleArrayMap;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtils {
    public static final int SUCCESS_FLAG = 0;
    public static final int ERROR_FLAG = 1;
    private static Exception exception;
    private static final String TAG = "WebServiceUtils";
    /**
     * Pool size for the executor that call creates when it is given none usable.
     */
    private static int threadSize = 5;
    /**
     * Set to SUCCESS_FLAG when a request starts and to ERROR_FLAG if it throws a caught exception.
     * With overlapping calls it reflects whichever worker wrote last.
     */
    public static int LAST_FLAG = 0;
    public static boolean isDotNet = true;

    /**
     * 调用WebService
     *
     * @param urlString             ws地址
     * @param nameSpace             命名空间
     * @param methodName            方法
     * @param propertyMap           接口参数
     * @param executorService       异步调用
     * @param responseCallBack      http请求结果回调
     */
    public static void call(final String urlString, final String nameSpace, final String methodName,
                            SimpleArrayMap<String, String> propertyMap, ExecutorService executorService, final DialogWebServiceCallback responseCallBack) {
        final HttpTransportSE transportSE = new HttpTransportSE(urlString);
        transportSE.debug = true;
        final SoapObject soapObject = new SoapObject(nameSpace, methodName);
        // Properties are added in the map's index order; a null map sends the method with no
        // arguments.
        if (propertyMap != null) {
            for (int i = 0; i < propertyMap.size(); i++) {
                String key = propertyMap.keyAt(i);
                soapObject.addProperty(key, propertyMap.get(key));
            }
        }
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyIn = soapObject;
        envelope.dotNet = isDotNet;// 表示.net
        envelope.setOutputSoapObject(soapObject);
        // The Handler binds to the calling thread's looper, so onSuccess and onError run on that
        // thread rather than on the worker.
        final Handler responseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == SUCCESS_FLAG) {
                    responseCallBack.onSuccess((SoapObject) msg.obj);
                } else {
                    responseCallBack.onError((Exception) msg.obj);
                }
            }
        };
        responseCallBack.onStart();
        // A null or shut-down executor is replaced by a new fixed pool of threadSize threads for
        // this call.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(threadSize);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SoapObject responseSoapObject = null;
                Exception error = null;
                try {
                    LAST_FLAG = SUCCESS_FLAG;
                    // The SOAP action is the namespace and method name joined directly, e.g. "ns/"
                    // and "Add" give "ns/Add".
                    transportSE.call(nameSpace + methodName, envelope);
                    Logger.e(TAG, "run: 命名空间：" + nameSpace + "，方法名:" + methodName);
                    // The whole bodyIn object is delivered rather than getResponse(). When there
                    // is no response, the success path still runs with null.
                    if (envelope.getResponse() != null) {
                        responseSoapObject = (SoapObject) envelope.bodyIn;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LAST_FLAG = ERROR_FLAG;
                    error = e;
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    LAST_FLAG = ERROR_FLAG;
                    error = e;
                } finally {
                    // The Handler reads only arg1 for the flag and obj for the result or
                    // exception.
                    if (error == null) {
                        Message message = responseHandler.obtainMessage(0, SUCCESS_FLAG, 0, responseSoapObject);
                        responseHandler.sendMessage(message);
                    } else {
                        Message message = responseHandler.obtainMessage(0, ERROR_FLAG, 0, error);
                        responseHandler.sendMessage(message);
                    }

                }
            }
        };
        executorService.submit(runnable);
    }
}
