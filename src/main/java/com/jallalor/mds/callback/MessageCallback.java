/*
 * Callback that receives a message as a JSON string through onMessage.
 */
package com.jallalor.mds.callback;

public interface MessageCallback
{
    void onMessage(String json);
}
