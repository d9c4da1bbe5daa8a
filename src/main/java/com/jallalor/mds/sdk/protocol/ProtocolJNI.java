package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.model.ByteArray;

import java.io.FileDescriptor;

/**
 * jni实现代码,实现java与c语言的互相调用
 */
public class ProtocolJNI {

    static {
        //通信协议动态库
        System.loadLibrary("main_jni_20210918");
    }

    //初始化协议配置
    public native static int initProtocolConfig(final String iniName, int iniLen, byte[] iniContent);

    //注册c++服务
    public native static int registerCallBack(DataTransferService transferService, String iniName);

    //销毁c++服务
    public native static void destroyCallBack();

    //注销c++服务
    public native static void unRegister();

    //打开设备
    public native static FileDescriptor open(String path, int baudRate, int flags);

    //关闭设备
    public native static void close();

    /**
     * 接口调用方法
     * @param function  c++服务方法名
     * @param protocol  控制命令 协议数据
     * @param recvByteArray     返回命令执行结果
     * @return  执行状态
     */
    public native static int callInterface(final String function, final byte[] protocol, ByteArray recvByteArray);
}
