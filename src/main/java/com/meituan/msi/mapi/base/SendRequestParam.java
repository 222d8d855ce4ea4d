package com.meituan.msi.mapi.base;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of mapi sendRequest, handed unchanged to the host's adaptor.
 */
@MsiSupport
public class SendRequestParam {
}
