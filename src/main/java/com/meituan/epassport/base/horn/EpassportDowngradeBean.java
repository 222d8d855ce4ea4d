/*
 * Gson target for one feature entry with separate Android and iOS open flags; @Keep keeps its
 * fields for reflective parsing.
 */
package com.meituan.epassport.base.horn;

import androidx.annotation.Keep;

@Keep
public class EpassportDowngradeBean {

    private boolean androidOpen;

    private boolean iosOpen;

    public boolean isAndroidOpen() {
        return this.androidOpen;
    }

    public boolean isIosOpen() {
        return this.iosOpen;
    }

}
