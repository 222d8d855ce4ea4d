/*
 * Interface for supplying user ids and a token; CONFIG_KEY names its configuration entry.
 */
package com.sankuai.saas.foundation.location;

import androidx.annotation.Keep;

@Keep
public interface MatrixWifiAccountProvider {
    String CONFIG_KEY = "accountProvider";

    long bizUserId();

    long eUserId();

    String eUserToken();
}
