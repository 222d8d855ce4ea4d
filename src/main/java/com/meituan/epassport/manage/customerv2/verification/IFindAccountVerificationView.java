/*
 * Receives the outcome of a category request: either the loaded category data or the error that
 * ended the request.
 */
package com.meituan.epassport.manage.customerv2.verification;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;

public interface IFindAccountVerificationView extends IView{
    void onCategoryLoaded(CategoryInfo categoryInfo);
    void onError(Throwable t);
}
