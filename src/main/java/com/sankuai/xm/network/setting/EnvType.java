// The IM SDK's server environment choice (release or test backend).
package com.sankuai.xm.network.setting;

public enum EnvType {
    ENV_RELEASE,
    ENV_TEST
}
