/*
 * Four push event sources, each with an int and a snake-case string. getLabel returns the string
 * field named code, and getCode returns the int field named label.
 */
package com.sankuai.saas.biz.push.operation.print.enumeration;

public enum EventSource {
    ADD_PRINT(0, "add_print"),
    JOB_STATUS_CHANGE(1, "job_status_change"),
    PRINT_CHECK(2, "print_check"),
    PRINT(3, "print");

    int label;
    String code;

    EventSource(int label, String code) {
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
