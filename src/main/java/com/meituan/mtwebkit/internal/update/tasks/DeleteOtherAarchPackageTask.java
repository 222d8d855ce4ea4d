/*
 * Deletes the package of the other CPU architecture through
 * MTWebViewManager.deleteOtherArchPackage and returns true once that call completes.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.mtwebkit.internal.MTWebViewManager;
import com.meituan.mtwebkit.internal.task.StreamTask;

public class DeleteOtherAarchPackageTask extends StreamTask<Boolean> {

    @Override
    protected Boolean execute() throws Throwable {
        MTWebViewManager.deleteOtherArchPackage();
        return true;
    }
}
