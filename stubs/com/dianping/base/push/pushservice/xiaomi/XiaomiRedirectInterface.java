// Stand-in for the push SDK's Xiaomi channel hook: opens the page that a Xiaomi notification's tap carries.
package com.dianping.base.push.pushservice.xiaomi;

import android.content.Context;
import android.content.Intent;

public interface XiaomiRedirectInterface {

    void handleTransitJump(Context context, Intent intent);
}
