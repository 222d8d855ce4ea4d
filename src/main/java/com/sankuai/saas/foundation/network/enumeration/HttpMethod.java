package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of http request method
 */
@Retention(RetentionPolicy.SOURCE)
public @interface HttpMethod {
    /**
     * Source-retained annotation. The constants are the plain method strings.
     */
    String GET = "GET";
    String POST = "POST";
}
