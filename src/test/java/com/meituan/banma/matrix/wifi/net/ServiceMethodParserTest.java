/*
 * Checks that ServiceMethodParser.buildUrlPath fills both placeholders of a @GET template from the
 * @Path arguments and returns the path with a leading slash that the template lacks.
 */
package com.meituan.banma.matrix.wifi.net;

import android.app.Application;

import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The request path that keys a service method's flags has every placeholder filled from its
 * @Path argument.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceMethodParserTest {

    /**
     * The interface is only read through reflection; nothing implements it.
     */
    interface OrderApi {
        @GET("shop/{shopId}/order/{orderId}")
        Object order(@Path("shopId") long shopId, @Path("orderId") long orderId);
    }

    @Test
    public void everyPathArgumentFillsItsPlaceholder() throws Exception {
        // The lookup uses long.class for the primitive parameters; the arguments are boxed Longs,
        // so 7 and 42 appear as plain digits in the path.
        assertEquals("/shop/7/order/42", ServiceMethodParser.buildUrlPath(
                OrderApi.class.getDeclaredMethod("order", long.class, long.class), new Object[]{7L, 42L}));
    }
}
