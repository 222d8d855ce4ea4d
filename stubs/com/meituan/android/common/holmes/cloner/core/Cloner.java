// Stand-in for the Holmes cloner engine: hands each deep clone and shallow copy to the served cloning library.
package com.meituan.android.common.holmes.cloner.core;

public class Cloner {

    private final com.rits.cloning.Cloner cloner = new com.rits.cloning.Cloner();
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A deep clone of object; null while the cloner is disabled.
     */
    public Object cloneObject(Object object) {
        return enabled ? cloner.deepClone(object) : null;
    }

    /**
     * A new object with object's own field values; null while the cloner is disabled.
     */
    public Object copyObject(Object object) {
        return enabled ? cloner.shallowClone(object) : null;
    }
}
