/*
 * Five print flow steps numbered 0 to 4, each with Chinese display text. As in EventSource,
 * getLabel returns the text and getCode returns the number.
 */
package com.sankuai.saas.biz.push.operation.print.enumeration;

//用于记录进行哪一个Event
public enum PrintFlowEvent {
    START(0, "尝试打印"),
    WAITING(1, "等待"),
    RETRY(2, "重试"),
    REMOVE_AND_CONTINUE(3, "下一个"),
    END(4, "暂停");

    int label;
    String code;

    PrintFlowEvent(int label, String code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return code;
    }

    public int getCode() {
        return label;
    }
}
