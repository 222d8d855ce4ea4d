/*
 * Holds one shared string constant, the key named DID_APP_KEY.
 */
package com.meituan.epassport.base.thirdparty;

public class CTConstants {
    public static final String DID_APP_KEY = "CT_DID_APP";
}
