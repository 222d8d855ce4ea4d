/*
 * Two shared int type codes with the values 1 and 2.
 */
package com.meituan.epassport.manage.customer;

public class Constants {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
}
