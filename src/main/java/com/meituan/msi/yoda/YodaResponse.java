/*
 * Payload returned to MSI callers for Yoda verification outcomes.
 */
package com.meituan.msi.yoda;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class YodaResponse {
    public String requestCode;
    /**
     * Filled only on the error path when the bug-fix flag is enabled.
     */
    public int businessErrorCode;
    public String responseCode;
}
