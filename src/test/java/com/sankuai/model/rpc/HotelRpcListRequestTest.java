/*
 * Checks how HotelRpcListRequest bundles several RPC calls into one POST. A plain call and a token
 * call are wrapped in an anonymous subclass that supplies a fixed account provider and the API
 * path "batch". The test checks the built URL and the JSON body that lists each call's method,
 * params and version. It then checks that convert hands the answer array's elements to the calls
 * in batch order. An element whose error code is 405 raises UserLockedErrorException with the
 * error's message, and an answer shorter than the batch throws IllegalStateException.
 */
package com.sankuai.model.rpc;

import com.google.gson.JsonParser;
import com.sankuai.model.AccountProvider;
import com.sankuai.model.userlocked.UserLockedErrorException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HotelRpcListRequestTest {

    /**
     * Declares no version, so the expected body shows "v":1 for "hotel.list".
     */
    static class Plain extends RpcRequest<BaseRpcResult> {
        @Override
        public RpcBuilder getRpcBuilder() {
            return new RpcBuilder("hotel.list");
        }

        @Override
        protected String getUrl() {
            return "http://api.example/rpc";
        }
    }

    /**
     * Version 2; the expected URL ties this token call's presence to https and the token query
     * parameter.
     */
    static class Token extends TokenRpcRequest<BaseRpcResult> {
        @Override
        public RpcBuilder getRpcBuilder() {
            return new RpcBuilder("order.mine", 2);
        }

        @Override
        protected String getUrl() {
            return "http://api.example/rpc";
        }
    }

    private static HotelRpcListRequest batch(RpcRequest... requests) {
        return new HotelRpcListRequest(Arrays.asList(requests)) {
            {
                // The instance initializer sets the inherited accountProvider before any request
                // is built; its token "tk" is what shows up in the URL.
                accountProvider = new AccountProvider() {
                    @Override
                    public String getToken() {
                        return "tk";
                    }

                    @Override
                    public long getUserId() {
                        return 1;
                    }
                };
            }

            @Override
            public String getApiPath() {
                return "batch";
            }
        };
    }

    @Test
    public void aBatchWithATokenCallGoesOverHttpsWithTheTokenEachResultGoesToItsCallAndALockedAccountOrAShortAnswerFailsIt() throws Exception {
        Plain plain = new Plain();
        Token token = new Token();
        HotelRpcListRequest request = batch(plain, token);

        HttpPost post = (HttpPost) request.getHttpUriRequest();
        // "%2C" is the encoded comma joining both method names in the order the calls were
        // batched.
        assertEquals("https://api.example/group/hotel/grouporder/v1/batch?token=tk&method=hotel.list%2Corder.mine",
                post.getURI().toString());
        assertEquals("{\"json\":[{\"method\":\"hotel.list\",\"params\":{},\"v\":1},{\"method\":\"order.mine\",\"params\":{},\"v\":2}]}",
                EntityUtils.toString(post.getEntity()));

        // The first element goes to plain and the second to token; "success":1 is expected to read
        // as success.
        Map<RpcRequest, BaseRpcResult> results = request.convert(
                JsonParser.parseString("[{\"message\":\"a\"},{\"message\":\"b\",\"success\":1}]"));
        assertEquals("a", results.get(plain).getMessage());
        assertTrue(results.get(token).isSuccess());

        try {
            // The lock error sits in the second element, so it is found even though the first
            // element is an empty object.
            request.convert(JsonParser.parseString("[{},{\"error\":{\"code\":405,\"message\":\"locked\"}}]"));
            fail();
        } catch (UserLockedErrorException e) {
            assertEquals("locked", e.getMessage());
        }
        try {
            // One element for two calls is the short answer that must fail.
            request.convert(JsonParser.parseString("[{}]"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
