// Stand-in for the API bridge's toast view: the view a page shows a toast in (MSI's toast API
// fills it; no toast API runs on this host).
package com.meituan.msi.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ToastView extends FrameLayout {

    public ToastView(Context context) {
        super(context);
    }
}
