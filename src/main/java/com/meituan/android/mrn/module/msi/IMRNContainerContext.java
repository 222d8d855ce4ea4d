/*
 * Extends the MSI container-info context with a getter for the package version.
 */
package com.meituan.android.mrn.module.msi;

import com.meituan.msi.context.IContainerInfoContext;

public interface IMRNContainerContext extends IContainerInfoContext {
    /**
     * 包的版本
     */
    String getVersion();
}
