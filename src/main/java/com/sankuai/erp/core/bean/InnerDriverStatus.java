/*
 * Maps integer driver status codes to shared InnerDriverStatus instances. A static block fills a
 * code-keyed cache with one instance per DriverStatus constant plus MOTO_WORKING. Both fromStatus
 * overloads answer from that cache and fall back to the DriverStatus.NOT_EXIST entry.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class InnerDriverStatus {
    private static final Map<Integer, InnerDriverStatus> CACHE = new HashMap<>();
    public static final InnerDriverStatus MOTO_WORKING = new InnerDriverStatus(14,"电机工作");

    static {
        for (DriverStatus driverStatus : DriverStatus.values()) {
            CACHE.put(driverStatus.getCode(), new InnerDriverStatus(driverStatus.getCode(), driverStatus.getStatus()));
        }
        // This put runs after the loop, so it replaces any entry already built from a DriverStatus
        // with the same code.
        CACHE.put(MOTO_WORKING.code, MOTO_WORKING);
    }


    public final int code;
    public final String status;

    private InnerDriverStatus(int code, String status) {
        this.code = code;
        this.status = status;
    }

    /**
     * Scans the cached values for an equal code; an unmatched code returns the NOT_EXIST entry
     * rather than null.
     */
    public static InnerDriverStatus fromStatus(int driverStatus) {
        for (InnerDriverStatus item : CACHE.values()) {
            if (item.code == driverStatus) {
                return item;
            }
        }
        return CACHE.get(DriverStatus.NOT_EXIST.getCode());
    }

    /**
     * A null argument takes the same NOT_EXIST fallback as an unmatched code.
     */
    public static InnerDriverStatus fromStatus(DriverStatus driverStatus) {
        if (driverStatus == null) {
            return CACHE.get(DriverStatus.NOT_EXIST.getCode());
        }
        for (InnerDriverStatus item : CACHE.values()) {
            if (item.code == driverStatus.getCode()) {
                return item;
            }
        }
        return CACHE.get(DriverStatus.NOT_EXIST.getCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        InnerDriverStatus that = (InnerDriverStatus) o;

        return code == that.code && CommonUtils.isEqualNullSafe(status, that.status);
    }

    /**
     * Hashes on code alone, which stays consistent with equals because equal objects always share
     * their code.
     */
    @Override
    public int hashCode() {
        return code;
    }
}
