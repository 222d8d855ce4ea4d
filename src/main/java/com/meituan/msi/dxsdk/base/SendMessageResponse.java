/*
 * Response bean for sending a message, holding the returned message object.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class SendMessageResponse {

    public Object message;

}
