/*
 * Property store that is read by name with a fallback default, written by name, and watched
 * through change listeners.
 */
package com.meituan.android.mmpaas;

public interface IPropService {

    <T> T getProp(String propName, T def);

    void setProp(String propName, Object value);

    void addListener(PropChangedListener listener);

    void removeListener(PropChangedListener listener);
}
