package com.meituan.msi.api.authorize;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of authorize, handed to the host's AuthorizeHandler.
 */
@MsiSupport
public class AuthorizeParam {
}
