/*
 * Redirects activity creation. While agreementAffirmed is false, any activity the system asks to
 * instantiate is replaced by AgreementActivity, and the original intent is kept so
 * AgreementActivity can later relaunch the requested component.
 */
package com.sankuai.saas.foundation.boot.agreement;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

public class AgreementInstrumentation extends MTInstrumentation {
    /**
     * Starts false and is set by AgreementActivity when the user accepts or refuses.
     */
    public static boolean agreementAffirmed;

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (!agreementAffirmed) {
            className = AgreementActivity.class.getName();
        }
        return super.newActivity(cl, className, intent);
    }
}
