/*
 * Callbacks the presenter uses to deliver results: a non-empty account list or a search error, and
 * a chosen account's category or its error.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;

import java.util.List;

public interface IFindAccountManagerView extends IView {
    void showAccountList(List<CustomerAccountInfo.AccountInfo> data);

    void showAccountError(Throwable throwable);

    void onCategoryLoaded(CategoryInfo data);

    void showCategoryError(Throwable throwable);
}
