package com.meituan.epassport.thirdparty.model;

import androidx.annotation.Keep;

/**
 * Payload of a scan-login or scan-confirm response. Callers only check that the call succeeded,
 * so no field of it is read.
 */
@Keep
public class ScanLoginResult {
}
