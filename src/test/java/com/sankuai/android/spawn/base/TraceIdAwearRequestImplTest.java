/*
 * Plain JUnit test of TraceIdAwearRequestImpl.convert through DealRequest, whose d and m overrides
 * return null and false. convert returns the deal parsed from the data member and keeps
 * serverInfo.traceId for getTraceId. When a later response's serverInfo is an array, the data is
 * still parsed but the trace id becomes null.
 */
package com.sankuai.android.spawn.base;

import com.google.gson.JsonParser;
import com.sankuai.model.Request;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TraceIdAwearRequestImplTest {

    static class Deal {
        String title;
    }

    static class DealRequest extends TraceIdAwearRequestImpl<Deal> {
        @Override
        public Deal d(Request.Origin origin) {
            return null;
        }

        @Override
        public boolean m() {
            return false;
        }
    }

    @Test
    public void aResponseGivesItsDataAndItsServerTraceIdAndOneWithoutATraceIdClearsIt() throws Exception {
        DealRequest request = new DealRequest();

        Deal deal = request.convert(JsonParser.parseString("{\"data\":{\"title\":\"noodles\"},\"serverInfo\":{\"traceId\":\"t9\"}}"));
        assertEquals("noodles", deal.title);
        assertEquals("t9", request.getTraceId());

        // The same request is reused, so the null after this call shows the earlier t9 was
        // cleared, not just never set.
        assertEquals("rice", request.convert(JsonParser.parseString("{\"data\":{\"title\":\"rice\"},\"serverInfo\":[]}")).title);
        assertNull(request.getTraceId());
    }
}
