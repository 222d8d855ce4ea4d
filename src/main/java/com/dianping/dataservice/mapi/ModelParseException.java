/*
 * Checked exception that carries only a detail message, with no cause.
 */
package com.dianping.dataservice.mapi;

public class ModelParseException extends Exception {

    public ModelParseException(String detailMessage) {
        super(detailMessage);
    }
}
