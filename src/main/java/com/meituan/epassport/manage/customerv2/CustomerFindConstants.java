/*
 * Holds four distinct int request codes named for the account, verification, phone-binding and
 * result steps.
 */
package com.meituan.epassport.manage.customerv2;

public class CustomerFindConstants {

    public static final int REQUEST_CODE_ACCOUNT = 2031;


    public static final int REQUEST_CODE_VERIFY = 2002;

    public static final int REQUEST_CODE_BIND_PHONE = 2029;

    public static final int REQUEST_CODE_RESULT = 2051;
}
