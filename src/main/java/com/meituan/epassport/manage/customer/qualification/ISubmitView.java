/*
 * Base view callbacks for a submit form's success and error results.
 */
package com.meituan.epassport.manage.customer.qualification;

import com.meituan.epassport.base.ui.IView;

public interface ISubmitView extends IView {
    void onSubmitSuccess();

    void showSubmitError(Throwable throwable);
}
