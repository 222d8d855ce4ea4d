/*
 * Initializes NVLinker with the given context, numeric uuid and two keys, and adapts the caller's
 * ILinker into NVLinker.ILikner.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;

import dianping.com.nvlinker.NVLinker;

@Keep
public class NVLinkerProxy {
    public static void init(Context context, int uuid, String mTKey, String dpKey,
                            final ILinker linkerModule) {
        // The adapter queries linkerModule on each call instead of copying values now, so later
        // city or union ID changes reach NVLinker.
        NVLinker.init(context, uuid, mTKey, dpKey, new NVLinker.ILikner() {
            @Override
            public String getCityID() {
                return linkerModule.getCityID();
            }

            @Override
            public String getUnionID() {
                return linkerModule.getUnionID();
            }
        });
    }

    @Keep
    public interface ILinker {
        String getCityID();

        String getUnionID();
    };

}
