/*
 * Runs the env interceptor once against a hand-built chain that records the URL of every request
 * passed on. It then checks that exactly one request went on and that its path and percent-encoded
 * query are unchanged.
 */
package com.meituan.epassport.base.network.interceptor;

import android.app.Application;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account requests are moved to the configured host with their query sent as the caller
 * encoded it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EPassportEnvInterceptorTest {

    @Test
    public void anEncodedQueryValueReachesTheServerUnchanged() throws Exception {
        final Request request = new Request.Builder()
                .url("https://api.example/bizapi/login?login=a%26b%3Dc&part=x%2By").build();
        final List<String> sent = new ArrayList<>();

        // The chain always hands back the fixed request. proceed returns null, so only the
        // recorded URL is checked, never what intercept returns.
        new EPassportEnvInterceptor().intercept(new Interceptor.Chain() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse proceed(Request proceeded) {
                sent.add(proceeded.url());
                return null;
            }
        });

        assertEquals(1, sent.size());
        // Only the ending is compared because the host may be replaced. Decoded, a%26b%3Dc would
        // read as a&b=c and split one login value into extra parameters.
        assertTrue(sent.get(0), sent.get(0).endsWith("/bizapi/login?login=a%26b%3Dc&part=x%2By"));
    }
}
