/*
 * Wraps a bounded blocking FIFO of StepSequence objects. initCapacity must run first, because
 * every other method uses the queue it creates, and calling it again discards anything still
 * queued. takePacket waits for an item and enqueue waits for free space, neither with a timeout.
 */
package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.step.action.BaseStep;
import com.jallalor.mds.sdk.step.action.Step;
import com.jallalor.mds.sdk.step.action.StepSequence;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 定义阻塞队列
 */
public class PacketQueue {
    private BlockingQueue<StepSequence> queue;

    public void clearQueue(){
        queue.clear();
    }

    //取出队列中的数据包，被中断时返回null
    public StepSequence takePacket() {
        StepSequence packet = null;
        try {
            packet = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return packet;
    }

    //阻塞队列初始化
    public void initCapacity(int capacity) {
        queue = new LinkedBlockingQueue<StepSequence>(capacity);
    }

    public void enqueue(StepSequence sequence){
        try {
            // If interrupted while waiting for space, the sequence is not queued and the caller
            // gets no signal.
            queue.put(sequence);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //获取协议版本信息
    public int peekVersion() {
        // peek leaves the head in place; 0 comes back for an empty queue or a head with no first
        // step, and a first step that is not a BaseStep throws ClassCastException.
        StepSequence sequence = queue.peek();
        if (sequence != null) {
            Step step = sequence.getFirstStep();
            if (step != null) {
                return ((BaseStep) step).getVersion();
            }
        }

        return 0;
    }
}
