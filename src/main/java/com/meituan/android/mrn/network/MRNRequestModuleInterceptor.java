package com.meituan.android.mrn.network;

/**
 * An interceptor of MRN's request module, registered for all modules or for one module by name
 * (MRNRequestInterceptorManager, IMRNRequestModuleInterceptors); the request module that runs them
 * is absent, so no member of it is called.
 */
public interface MRNRequestModuleInterceptor {
}
