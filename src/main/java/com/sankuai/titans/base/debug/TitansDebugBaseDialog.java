package com.sankuai.titans.base.debug;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the web container's debug dialogs: a plain dialog that each subclass fills in onCreate.
 */
public class TitansDebugBaseDialog extends Dialog {

    public TitansDebugBaseDialog(Context context) {
        super(context);
    }

    public TitansDebugBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
