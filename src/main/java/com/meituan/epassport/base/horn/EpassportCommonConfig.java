/*
 * Holds a string constant usable as a feature key for EpassportCommonHorn.isFeatureOpen.
 */
package com.meituan.epassport.base.horn;

public class EpassportCommonConfig {

    public static final String customerFindAccountKey = "ep_customer_find_account";

}
