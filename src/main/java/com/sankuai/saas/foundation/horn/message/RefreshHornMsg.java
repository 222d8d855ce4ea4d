/*
 * Empty event; posting one makes MsgReceiver refresh Horn, removing cache.
 */
package com.sankuai.saas.foundation.horn.message;

import androidx.annotation.Keep;

@Keep
public class RefreshHornMsg {
}
