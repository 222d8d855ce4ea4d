package com.meituan.msi.mapi.base;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of mapi sendRequest, as the host's adaptor fills it.
 */
@MsiSupport
public class SendRequestResponse {
}
