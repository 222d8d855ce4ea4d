/*
 * Checked exception carrying either a message or a cause.
 */
package com.meituan.banma.base.common.utils;

public class BmJsonException extends Exception{
    public BmJsonException(String msg){
        super(msg);
    }
    public BmJsonException(Throwable t){
        super(t);
    }
}
