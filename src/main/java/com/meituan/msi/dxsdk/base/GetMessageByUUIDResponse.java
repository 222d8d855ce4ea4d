/*
 * Response of getMessageByUUID, holding the found message as an untyped object.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetMessageByUUIDResponse {
    public Object message;
}
