// Stand-in for the Holmes cloner engine's deep-clone callback, which fast cloners use for the values they hold.
package com.meituan.android.common.holmes.cloner.core;

import java.util.Map;

public interface IDeepCloner {

    /**
     * A deep clone of o; clonedMap maps each source object already cloned in this pass to its clone.
     */
    <T> T deepClone(T o, Map<Object, Object> clonedMap);
}
