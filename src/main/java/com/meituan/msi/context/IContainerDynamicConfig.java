/*
 * Supplies the container's dynamic horn configuration object.
 */
package com.meituan.msi.context;

import com.meituan.msi.ContainerHornConfig;

public interface IContainerDynamicConfig {
    ContainerHornConfig getHornConfig();
}
