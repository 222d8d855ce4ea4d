// Stand-in for the remote-config SDK's push hook: the channel that would announce config changes.
package com.meituan.android.common.horn.extra.sharkpush;

public interface ISharkPushService {
    void register(String command, Object callback);
}
