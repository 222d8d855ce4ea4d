// Stand-in for the CDN fail-over SDK's binder type: attaches fail-over to a client.
package com.meituan.phoenix.base_interface;

import com.meituan.phoenix.core.PhoenixBuilder;

public interface IPhoenixBinder {
    boolean bind(PhoenixBuilder builder);
}
