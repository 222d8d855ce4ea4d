/*
 * Holds one public string constant, APP_ID, for the third-party package.
 */
package com.meituan.epassport.thirdparty;

public class ThirdpartyConstants {

    public static final String APP_ID = "YOUR_APP_ID";
}
