/*
 * A single callback that receives an Android Context through initUgc.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import android.content.Context;

public interface IUGCListener {
    void initUgc(Context context);
}
