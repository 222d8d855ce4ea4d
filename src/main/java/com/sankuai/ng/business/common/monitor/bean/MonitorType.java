/*
 * Deprecated holder of two int flags; CommonBusinessInfo.getLegacyType returns ENABLED from here.
 */
package com.sankuai.ng.business.common.monitor.bean;

@SuppressWarnings("unused")
@Deprecated
public final class MonitorType {

    private MonitorType() {

    }

    @Deprecated
    public static final int ENABLED = 1;

    @Deprecated
    public static final int DISABLED = 0;

}
