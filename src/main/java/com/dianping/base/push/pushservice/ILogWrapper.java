/*
 * Secondary sink to which Log passes every message, whatever its level.
 */
package com.dianping.base.push.pushservice;

public interface ILogWrapper {
    void flush();
    void writeWithTag(String tag, String msg);
    void write(String msg);
}
