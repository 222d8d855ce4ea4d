package com.meituan.epassport.manage.customer;

/**
 * 碎片相关接口
 */
public interface IBackPressed {

    /**
     * Whether back press is intercepted by current fragment
     *
     * @return intercepted
     */
    boolean interceptBack();
}
