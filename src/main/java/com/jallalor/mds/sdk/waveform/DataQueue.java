/*
 * Buffer from which the waveform drawing thread takes data points one at a time; poll returns null
 * when empty, checking and removing under a lock on the queue.
 */
package com.jallalor.mds.sdk.waveform;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DataQueue {

    private ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<>();

    public Object poll() {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return null;
            }
            return queue.poll();
        }

    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }
}
