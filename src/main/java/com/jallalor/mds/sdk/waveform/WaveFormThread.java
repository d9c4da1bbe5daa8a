/*
 * Background loop that paints up to three charts onto a SurfaceView and extends their curves as
 * data points arrive. The constructor sets a visible window of items from topIndex to bottomIndex.
 * run first clears the surface and draws every visible item in full with drawItem; after that,
 * each pass polls one DataStreamState from the DataQueue and draws only the new segment of the
 * matching visible chart in a small locked region. scrollBack, scrollForward and setPause are
 * called through the surface view and change fields the loop reads; a scroll makes the next pass
 * redraw everything.
 */
package com.jallalor.mds.sdk.waveform;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.jallalor.mds.sdk.model.DataStreamState;

import java.util.List;

public class WaveFormThread extends Thread {
    public boolean running;
    private SurfaceHolder holder;    //用于控制SurfaceView
    private boolean paused;          //用于控制屏幕的暂停，若为true，则暂停更新屏幕。
    private List<WaveFormItem> items;
    private DataQueue dataQueue;
    private boolean needsRedraw;     //为false时整体重绘一次，重绘后置为true
    private int width;
    private int height;
    private int topIndex;
    private int bottomIndex;

    public WaveFormThread(SurfaceHolder holder, List<WaveFormItem> items, DataQueue dataQueue, int width, int height) {
        this.holder = holder;
        this.needsRedraw = false;
        this.items = items;
        this.dataQueue = dataQueue;
        int cnt = items.size();
        this.topIndex = 0;
        // The window holds at most three items: 0..2, or 0..cnt-1 when fewer exist; an empty list
        // gives -1, and run then exits at once.
        this.bottomIndex = cnt > 2 ? this.topIndex + 2 : cnt - 1;
        this.paused = false;
        this.width = width;
        this.height = height;
    }

    /**
     * Paints one chart's axes, ticks, labels and title, then replays the current sweep; it runs
     * only during a full redraw. The x axis ends at width-20, and the plot top is
     * originY-(height-20)+40.
     */
    public void drawItem(Canvas canvas, WaveFormItem item) {
        int originX = item.getOriginX();
        int originY = item.getOriginY();
        int graphWidth = item.getWidth() - 20;   // X轴右端坐标
        int graphHeight = item.getHeight() - 20;
        int cntValues = item.getValues().size();
        int top = originY - graphHeight + 40;         // 图表左上角y坐标
        float yStep = item.getYStep();     //纵坐标步进(数值)
        //计算坐标步进
        int xUnit = (graphWidth - originX) / 10;     // X轴可显示的值个数（每个值10像素）
        // Slots visible on the x axis, rounded down to a multiple of 5; for example, graphWidth
        // 600 and originX 60 give 54, then 50.
        xUnit = xUnit - xUnit % 5;      // 5的倍数

        Paint paint;
        paint = new Paint();

        //绘制X轴  起始点  白色
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("0", originX - 10, originY + 30, paint);

        canvas.drawLine(originX, originY, graphWidth, originY, paint);

        //X轴箭头
        paint.setStyle(Paint.Style.FILL);
        Path image = new Path();
        image.moveTo(graphWidth, originY);
        image.lineTo(graphWidth - 10, originY - 5);
        image.lineTo(graphWidth - 10, originY + 5);
        image.close();
        canvas.drawPath(image, paint);

        // X轴刻度
        int drawPos = cntValues - cntValues % xUnit;
        int tmpI = 1;
        // A tick every 10 pixels (one slot) and a label every fifth tick; labels read
        // (int)xStep*tick + drawPos, where drawPos is the index at which the current sweep began,
        // e.g. 123 values with xUnit 50 give 100.
        for (int i = originX + 10; i < graphWidth; i += 10) {    //每10个像素一个刻度，每5个刻度写一个刻度值
            if (tmpI % 5 == 0) {
                canvas.drawLine(i, originY, i, originY + 10, paint);
                canvas.drawText(String.valueOf((int) item.getXStep() * tmpI + drawPos), i, originY + 30, paint);
            } else {
                canvas.drawLine(i, originY, i, originY + 5, paint);
            }
            tmpI += 1;
        }

        canvas.drawText(item.getXUnit(), graphWidth, originY + 30, paint);

        // Y轴
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawLine(originX, top + 20, originX, originY, paint);
        image = new Path();
        image.moveTo(originX, top + 20);
        image.lineTo(originX - 5, top + 30);
        image.lineTo(originX + 5, top + 30);
        image.close();
        canvas.drawPath(image, paint);
        tmpI = 1;
        // Y ticks are 5 pixels apart with a label every fifth, each tick worth yStep, matching the
        // value*5/yStep scaling of the curve.
        for (int i = originY - 10; i > top + 30; i -= 5) {
            if (tmpI % 5 == 0) {
                canvas.drawLine(originX, i, originX - 10, i, paint);
                canvas.drawText(String.valueOf(item.getYStep() * tmpI), originX - 10, i, paint);
            } else {
                canvas.drawLine(originX, i, originX - 5, i, paint);
            }
            tmpI += 1;
        }

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(item.getYUnit(), originX + 5, top + 40, paint);

        //绘制标题
        String title = item.getTitle();
        paint.setColor(Color.YELLOW);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, (graphWidth - title.length()) / 2 + originX, top + 30, paint);

        //绘制已有的曲线
        paint.setColor(Color.GREEN);
        int scrollOffset = 0;
        List<Float> values = item.getValues();
        // Replays the sweep so far by joining the last scrollOffset values from slot 0; for
        // example, 120 values with scrollOffset 20 draw indexes 100 to 119 as 19 segments.
        if (item.getScrollOffset() < item.getDrawPosition()) {
            for (int i = cntValues - item.getScrollOffset(); i < cntValues - 1; i++) {
                canvas.drawLine(originX + scrollOffset * 10, originY - values.get(i) * 5 / yStep,
                        originX + (scrollOffset + 1) * 10, originY - values.get(i + 1) * 5 / yStep, paint);
                scrollOffset += 1;
            }
        }
    }

    public int getBottomIndex() {
        return this.bottomIndex;
    }

    public int getTopIndex() {
        return this.topIndex;
    }

    public void scrollBack() {
        if (this.topIndex <= 0) {
            return;
        }
        // Moves the window back by three, stopping at 0, and schedules a full redraw through
        // needsRedraw.
        this.topIndex = this.topIndex - 3 >= 0 ? this.topIndex - 3 : 0;
        this.bottomIndex = this.topIndex + 2;
        this.needsRedraw = false;
    }

    public void scrollForward() {
        int cnt = this.items.size();
        if (this.bottomIndex >= cnt - 1) {
            return;
        }
        this.topIndex = this.topIndex + 3;
        // Advances by three with the bottom clamped to the last item; with 7 items, 0..2 becomes
        // 3..5 and then 6..6.
        this.bottomIndex = this.bottomIndex + 3 <= cnt - 1 ? this.bottomIndex + 3 : cnt - 1;
        this.needsRedraw = false;
    }

    public void setPause(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        super.run();
        /** 线程中运行的代码*/
        Canvas c = null;
        // With no charts there is nothing to draw, so the thread ends without entering the loop.
        if (items == null || items.size() <= 0) {   //如果没有传递图表，则退出线程，不绘制
            return;
        }

        running = true;

        while (running) {    //如果run的循环没有使用running做条件，则此线程就是不死线程
            try {
                synchronized (holder) {  //同步锁 对holder加持有锁
                    // Reset on each pass so the finally block posts only a canvas locked in this
                    // pass, and a pass that draws nothing posts nothing.
                    c = null;
                    // A pending full redraw takes priority over queued points; while paused
                    // neither branch runs and points stay in the queue.
                    if (!needsRedraw && !paused) {
                        c = holder.lockCanvas(new Rect(0, 0, this.width, this.height));  //锁定整个SurfaceView
                        c.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);  //将其清空
                        for (int i = 0; i < this.items.size(); i++) {
                            if (i >= this.topIndex && i <= this.bottomIndex) {
                                drawItem(c, this.items.get(i));
                            }
                        }
                        this.needsRedraw = true;
                    } else if (!dataQueue.isEmpty() && !this.paused) {
                        // Only one point is handled per pass, so with the 100 ms sleep at most
                        // about ten points per second are drawn.
                        DataStreamState streamState = (DataStreamState) dataQueue.poll();      //获得一个数据点
                        String id = streamState.getDataStreamId();
                        float state = streamState.getState();
                        WaveFormItem item = null;
                        int index;
                        // The first item whose stream id matches and that lies in the visible
                        // window gets the point; a point for a chart outside the window is polled
                        // and dropped, never appended.
                        for (index = 0; index < this.items.size(); index++) {
                            WaveFormItem candidate = this.items.get(index);
                            if (candidate.getDataStreamId().equals(id)
                                    && index >= this.topIndex && index <= this.bottomIndex) {
                                item = candidate;
                                break;
                            }
                        }

                        if (item != null) {
                            List<Float> values = item.getValues();
                            values.add(state);

                            int originX = item.getOriginX();
                            int originY = item.getOriginY();
                            int graphWidth = item.getWidth() - 20;   // X轴右端坐标
                            int graphHeight = item.getHeight() - 20;
                            int cntValues = item.getValues().size();
                            int drawPosition = item.getDrawPosition();    // 当前值的位置索引
                            int top = originY - graphHeight + 40;         // 图表左上角y坐标

                            float yStep = item.getYStep();     //纵坐标步进(数值)
                            //计算坐标步进
                            int xUnit = (graphWidth - originX) / 10;     // X轴可显示的值个数（每个值10像素）
                            xUnit = xUnit - xUnit % 5;      // 5的倍数

                            Paint paint;
                            paint = new Paint();
                            int finalY;         //刷新区域的下边界
                            // The cleared region's lower edge is originY-1, or originY+1 when the
                            // last two values are both zero or negative, so it reaches the axis
                            // only for segments drawn at or below it.
                            if (cntValues >= 2 && values.get(cntValues - 1) <= 0.0f && values.get(cntValues - 2) <= 0.0f) {
                                finalY = originY + 1;
                            } else {
                                finalY = originY - 1;
                            }
                            // At slot 0 the region starts one pixel right of originX, where the y
                            // axis is drawn; otherwise it spans from the previous slot to the new
                            // one.
                            if (item.getScrollOffset() == 0) {
                                c = holder.lockCanvas(new Rect(originX + item.getScrollOffset() * 10 + 1, top + 40, originX + drawPosition * 10, finalY));
                            } else {
                                c = holder.lockCanvas(new Rect(originX + item.getScrollOffset() * 10, top + 40, originX + drawPosition * 10, finalY));
                            }
                            c.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

                            paint.setColor(Color.GREEN);
                            paint.setStrokeWidth(2);

                            // With a single value there is no previous point, so a flat segment is
                            // drawn at that value's height.
                            if (cntValues <= 1) {
                                c.drawLine(originX + item.getScrollOffset() * 10, originY - values.get(0) * 5 / yStep,
                                        originX + drawPosition * 10, originY - values.get(0) * 5 / yStep, paint);

                            } else {
                                c.drawLine(originX + item.getScrollOffset() * 10, originY - values.get(cntValues - 2) * 5 / yStep,
                                        originX + drawPosition * 10, originY - values.get(cntValues - 1) * 5 / yStep, paint);
                            }

                            // The new slot becomes the start of the next segment.
                            item.setScrollOffset(drawPosition);
                            // When the value count reaches a multiple of xUnit the sweep wraps:
                            // the offset goes to 0 and drawPosition to 1 after the increment
                            // below. With xUnit 50, after the 50th value the next segment runs
                            // from slot 0 to 1. If this item is the bottom of the window, a full
                            // redraw is also scheduled, which clears the old curve and advances
                            // the x labels.
                            if (cntValues > 0 && (cntValues) % xUnit == 0) {   // X轴画满，从头开始
                                if (index == this.bottomIndex) {
                                    this.needsRedraw = false;
                                }
                                item.setScrollOffset(0);
                                drawPosition = 0;
                            }
                            drawPosition = drawPosition + 1;
                            item.setDrawPosition(drawPosition);
                        }
                    }
                    // The sleep runs while the holder lock is held and before the finally block
                    // posts the canvas, so each drawn frame appears after this pause.
                    Thread.sleep(100);
                }
            } catch (Exception ex) {
                // An exception ends only the current pass; the loop goes on while running stays
                // true.
                ex.printStackTrace();
            } finally {
                // Posting here also releases a canvas that was locked before an exception.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
