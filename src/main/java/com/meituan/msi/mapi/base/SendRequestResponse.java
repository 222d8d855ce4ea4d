package com.meituan.msi.mapi.base;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of mapi sendRequest, as the host's adaptor fills it: the answer's status and body.
 */
@MsiSupport
public class SendRequestResponse {
    public int statusCode;
    public String data;
}
