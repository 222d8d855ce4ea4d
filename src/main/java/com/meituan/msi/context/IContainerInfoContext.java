/*
 * Supplies the ContainerInfo that describes the host container.
 */
package com.meituan.msi.context;

import com.meituan.msi.bean.ContainerInfo;

public interface IContainerInfoContext {
    ContainerInfo getContainerInfo();
}
