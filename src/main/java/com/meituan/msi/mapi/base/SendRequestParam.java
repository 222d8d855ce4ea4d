package com.meituan.msi.mapi.base;

import com.meituan.msi.annotations.MsiSupport;

import java.util.Map;

/**
 * Request of mapi sendRequest (the URL, its method and its form params), handed unchanged to the
 * host's adaptor.
 */
@MsiSupport
public class SendRequestParam {
    public String url;
    public String method;
    public Map<String, String> params;
}
