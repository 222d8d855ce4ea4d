// Stand-in for the Edfu camera SDK's previewer interface.
package com.meituan.android.edfu.edfupreviewer.api;

import android.view.View;

/**
 * The view a camera previews into, with its size.
 */
public interface IEdfuPreviewer {
    View getView();

    int getViewWidth();

    int getViewHeight();
}
