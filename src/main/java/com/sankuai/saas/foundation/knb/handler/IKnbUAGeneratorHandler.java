/*
 * Contract for building a user-agent string from an optional input; the result may also be null.
 */
package com.sankuai.saas.foundation.knb.handler;

import androidx.annotation.Nullable;

public interface IKnbUAGeneratorHandler {
    @Nullable
    String generatorUA(@Nullable String str);
}
