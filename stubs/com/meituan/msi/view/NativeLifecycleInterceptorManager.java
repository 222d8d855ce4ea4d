// Stand-in for the API bridge's lifecycle interceptors of native views: holds none.
package com.meituan.msi.view;

public class NativeLifecycleInterceptorManager {
}
