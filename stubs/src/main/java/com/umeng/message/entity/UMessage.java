// Stands in for Umeng push's UMessage, the message a push delivers.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
