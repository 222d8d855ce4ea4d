/*
 * Static attach hook taking a step callback; its body is empty.
 */
package com.meituan.epassport.manage.customer;

public final class CustomerStepHelper {

    public static void attach(OnCustomerStepCallBack callback) {
    }
}
