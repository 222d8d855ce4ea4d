/*
 * Callback passed to page view loading, told when the view is ready.
 */
package com.meituan.msi.page;

import android.view.View;

public interface IViewListener {
    void onViewReady(View view);
}
