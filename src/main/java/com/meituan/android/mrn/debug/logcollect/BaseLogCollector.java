/*
 * Base for log collectors built on the Activity-aware worker. It keeps the Context weakly and
 * holds a fixed output file. getCollectResult, getLogFile and getOutputFile all return that file.
 * It supplies the Application needed for lifecycle registration from the Context, and by default
 * asks for no permissions.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.app.Application;
import android.content.Context;
import android.support.annotation.CallSuper;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class BaseLogCollector extends BaseActivityLifecycleWorker implements ILogCollector, IRequsetPermission {

    private WeakReference<Context> contextRef;
    private File logFile;

    @CallSuper
    public Object getCollectResult() {
        return getLogFile();
    }

    protected Context getContext() {
        // Returns null after the Context has been garbage collected, which getApplication handles.
        return contextRef.get();
    }

    public BaseLogCollector(Context context, File logFile) {
        contextRef = new WeakReference<>(context);
        this.logFile = logFile;
    }

    @Override
    protected Application getApplication() {
        Context context = getContext();
        if (context != null) {
            // A failing cast is reported through handleError and null is returned, so callback
            // registration is skipped instead of crashing onCreate.
            try {
                return (Application) context.getApplicationContext();
            } catch (Throwable e) {
                this.handleError(e);
            }
        }
        return null;
    }

    protected File getOutputFile() {
        return getLogFile();
    }

    @CallSuper
    public File getLogFile()
    {
        return this.logFile;
    }

    @Override
    public String[] getRequiredPermissions() {
        // null means no runtime permissions are required.
        return null;
    }
}
