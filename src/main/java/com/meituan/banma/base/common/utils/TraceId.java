/*
 * Makes a trace id for the M-TraceId header by XOR-folding a random UUID's two halves into one
 * signed long, written in decimal.
 */
package com.meituan.banma.base.common.utils;

import java.util.UUID;

public class TraceId {
    public static final String TRACE_ID_HEADER = "M-TraceId";

    public static final String generate() {
        UUID uuid = UUID.randomUUID();
        long mostSigBits = uuid.getMostSignificantBits();
        long leastSigBits = uuid.getLeastSignificantBits();
        return String.valueOf(mostSigBits ^ leastSigBits);
    }
}
