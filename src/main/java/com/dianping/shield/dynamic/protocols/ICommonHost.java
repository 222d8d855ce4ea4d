package com.dianping.shield.dynamic.protocols;

/**
 * A host of dynamic modules, as the scroll-event diff sees it.
 */
public interface ICommonHost {
}
