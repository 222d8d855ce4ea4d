/*
 * Lookup contract for resources keyed by ResourceId and for property services looked up by name.
 */
package com.meituan.android.mmpaas;

public interface IResourceContainer {

    <T> T getResource(ResourceId id);

    IPropService getPropService(String propName);

}
