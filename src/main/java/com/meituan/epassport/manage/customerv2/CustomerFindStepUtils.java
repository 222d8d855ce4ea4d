/*
 * Its single static method has an empty body, so a call does nothing.
 */
package com.meituan.epassport.manage.customerv2;

public final class CustomerFindStepUtils {

    public static void bindStepCallBack(OnCustomerFindStepCallBack activity) {

    }
}
