/*
 * Receives an API event by name, with its data as a string.
 */
package com.meituan.msi.dispather;

public interface IApiEventHandler {
    void handleApiEvent(String eventName, String data);
}
