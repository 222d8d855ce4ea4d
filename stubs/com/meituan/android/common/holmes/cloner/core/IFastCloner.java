// Stand-in for the Holmes cloner engine's per-type cloner, registered with the engine for one class.
package com.meituan.android.common.holmes.cloner.core;

import java.util.Map;

public interface IFastCloner {

    Object clone(Object source, IDeepCloner deepCloner, Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException;
}
