/*
 * Hosts the waveform drawing thread on a SurfaceView. The constructor registers this view for
 * surface callbacks and builds a WaveFormThread over the shared items, data queue and size.
 * surfaceCreated starts that thread, or a fresh one if the previous one was already started, since
 * a Thread can be started only once. surfaceDestroyed clears the running flag so the draw loop
 * ends, and the scroll, index and pause calls go to whichever thread is current.
 */
package com.jallalor.mds.sdk.waveform;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class WaveFormSurfaceView extends SurfaceView implements SurfaceHolder.Callback { //实现SurfaceHolder.Callback接口，此接口监听SurfaceView的各种状态信息

    private SurfaceHolder holder;     //SurfaceHolder 是SurfaceView的控制接口
    private WaveFormThread thread = null;      //线程对象
    private final List<WaveFormItem> items;
    private final DataQueue dataQueue;
    private final int width;
    private final int height;
    /**
     * Remembered here so a thread recreated in surfaceCreated keeps the pause state set while the
     * surface was gone.
     */
    private boolean paused;

    public WaveFormSurfaceView(Context context, List<WaveFormItem> items, DataQueue dataQueue, int width, int height) {       //SurfaceView的构造方法
        super(context);
        holder = this.getHolder();          //获得SurfaceView的SurfaceHolder
        holder.addCallback(this);           //为SurfaceView添加Callback接口
        this.items = items;
        this.dataQueue = dataQueue;
        this.width = width;
        this.height = height;
        thread = new WaveFormThread(holder, items, dataQueue, width, height);    //创建屏幕更新线程对象
    }

    public void scrollBack() {
        thread.scrollBack();
    }

    public void scrollForward() {
        thread.scrollForward();
    }

    public int getBottomIndex() {
        return thread.getBottomIndex();
    }

    public int getTopIndex() {
        return thread.getTopIndex();
    }

    public void setPause(boolean paused) {     //设置屏幕更新线程 thread 的暂停标识
        this.paused = paused;
        thread.setPause(paused);
    }

    public void surfaceCreated(SurfaceHolder holder) {          //当SurfaceView创建后回调此方法
        if (thread.getState() != Thread.State.NEW) {
            thread = new WaveFormThread(this.holder, items, dataQueue, width, height);
            thread.setPause(paused);
        }
        thread.running = true;                                 //设置线程为启动状态
        thread.start();                                        //启动线程，执行线程中的run（）方法
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {                //SurfaceView的尺寸发生变化时回调此方法

    }

    public void surfaceDestroyed(SurfaceHolder holder) {          //当SurfaceView显示隐藏或被销毁时回调此方法
        // The loop sees this only at its next check, so the thread may finish one more pass,
        // including its 100 ms sleep.
        thread.running = false;                                 //设置run（）方法循环退出
    }

}
