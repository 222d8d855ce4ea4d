/*
 * Sends every activity creation to AgreementActivity until the agreement is affirmed, passing the
 * original intent through unchanged.
 */
package com.sankuai.saas.store.commonapp.agreement;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

public class AgreementInstrumentation extends MTInstrumentation {
    /**
     * Written by AgreementActivity on accept or decline, and read on each newActivity call.
     */
    public static boolean affirmed = false;

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (!affirmed) {
            className = AgreementActivity.class.getName();
        }
        return super.newActivity(cl, className, intent);
    }

}
