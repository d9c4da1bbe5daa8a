/*
 * Holds the string fields that native and Java code exchange, plus a bounded blocking queue of
 * ListResult objects. The getters and setters store and return values without checks. initQueue
 * must run before putResult or takeResult, and calling it again replaces the queue, dropping
 * results not yet taken.
 */
package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.model.IntentTitleLeader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 保存c++与java交互需要的基础变量
 */
public class ProtocolSession {


    private String label;
    private String group;
    private String kind;
    private String code;
    private String title;
    private String unit;
    /**
     * Starts as an empty string while every other field starts null, so it can be read without a
     * null check until setDetail(null) is called.
     */
    private String detail = "";

    private String target;

    /**
     * Bounded hand-off buffer: with capacity 1, a second putResult blocks until takeResult removes
     * the first result.
     */
    private BlockingQueue<ListResult> queue;

    private String address;
    private String version;
    private String source;
    private IntentTitleLeader titleLeader;
    private String owner;
    private String category;

    private String remark;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitleLeader(IntentTitleLeader titleLeader) {
        this.titleLeader = titleLeader;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 获取数据结果
     * @return 数据结果，被中断时为null
     */
    public ListResult takeResult() {
        ListResult listResult = null;
        try {
            // Waits with no timeout until putResult supplies a result.
            listResult = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return listResult;
    }

    public String getUnit() {
        return unit;
    }

    public String getDetail() {
        return detail;
    }

    public String getTarget() {
        return target;
    }

    public String getCode() {
        return code;
    }

    public String getKind() {
        return kind;
    }

    public String getGroup() {
        return group;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }


    public String getAddress() {
        return address;
    }

    public String getVersion() {
        return version;
    }

    public String getSource() {
        return source;
    }

    public IntentTitleLeader getTitleLeader() {
        return titleLeader;
    }

    public String getOwner() {
        return owner;
    }

    public String getCategory() {
        return category;
    }

    public String getRemark() {
        return remark;
    }

    public void initQueue(int capacity) {
        queue = new LinkedBlockingQueue<ListResult>(capacity);
    }

    public void putResult(ListResult result)
    {
        try {
            // Waits for free space with no timeout; if interrupted, the result is not queued and
            // the caller is not told.
            queue.put(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
