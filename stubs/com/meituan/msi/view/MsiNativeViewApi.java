// Stand-in for the API bridge's base of native-view APIs: keeps the interceptor manager and embed it is given.
package com.meituan.msi.view;

public abstract class MsiNativeViewApi {
    protected NativeLifecycleInterceptorManager lifecycleInterceptorManager;
    protected IMsiEmbed msiEmbed;

    public void setLifecycleInterceptorManager(NativeLifecycleInterceptorManager manager) {
        this.lifecycleInterceptorManager = manager;
    }

    public void setMsiEmbed(IMsiEmbed embed) {
        this.msiEmbed = embed;
    }
}
