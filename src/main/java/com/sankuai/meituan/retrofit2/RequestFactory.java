package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/**
 * Makes the request a call sends: from a service method and its arguments, or a ready request.
 */
interface RequestFactory {

    Request create() throws IOException;
}
