/*
 * Base for managers that stores the application context and a name. A null context leaves both
 * fields null.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;

public class DefBaseMgr {

    protected Context context;
    protected String name;

    protected DefBaseMgr(Context context,String name) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.name = name;
    }
}
