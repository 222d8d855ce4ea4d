/*
 * Static holder for the module name and the shared web view handler; it cannot be instantiated.
 */
package com.sankuai.saas.extension.mrn.utils;

import com.sankuai.saas.extension.knb.inject.ExMRNWebViewInjectHandler;
import com.sankuai.saas.extension.mrn.handler.IExMRNWebViewInjectHandler;

public class Constants {

    public static final String MODULE_NAME = "ex_mrn";

    /**
     * Public and non-final, so any code may replace the handler that later readers see.
     */
    public static IExMRNWebViewInjectHandler webViewInjectHandler = new ExMRNWebViewInjectHandler();

    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }
}
