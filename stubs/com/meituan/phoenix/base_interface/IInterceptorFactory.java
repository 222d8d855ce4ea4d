// Stand-in for the CDN fail-over SDK's interceptor factory type.
package com.meituan.phoenix.base_interface;

import com.meituan.phoenix.core.PhoenixBuilder;

public interface IInterceptorFactory<T> {
    T create(PhoenixBuilder builder);
}
