/*
 * Starts the order bundle after the same one-time SaContext and BundlePlatform setup, then prints
 * CANCEL_JSON through OrderService.printOrder and decodes the bytes as GBK to find the cancel
 * notice's lines. CANCEL_JSON carries scene type key 40, which the test expects to select the
 * cancel layout. A caller's PrintSceneConfig with an unknown key yields an empty array, as does
 * JSON with no config. A null caller config leaves the JSON's own scene in force. Two more tests
 * call PrintTemplate's column formatters directly, checking padding by GBK width on a 32-column
 * line and that full price columns keep every character.
 */
package com.sankuai.saas.biz.order;

import android.app.Application;

import com.sankuai.saas.biz.order.legacyprint.PrintTemplate;
import com.sankuai.saas.biz.order.legacyprint.model.PrintSceneConfig;
import com.sankuai.saas.biz.order.legacyprint.model.SceneType;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The order bundle ("saas_biz_order"): its activator registers the order service, whose legacy
 * print turns an order's print JSON into ESC/POS bytes, chosen by the scene type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizOrderTest {

    /**
     * The fields the cancel layout shows: serial "17" prints as "#17", alongside the order id,
     * cancel reason and print count.
     */
    private static final String CANCEL_JSON = "{\"order\":{\"orderSerialNo\":\"17\",\"orderPlatform\":\"MT\","
            + "\"viewOrderId\":\"V-1001\",\"cancelReason\":\"用户取消\",\"printTimes\":2},"
            + "\"merchant\":{},\"config\":{\"sceneType\":{\"key\":40,\"value\":\"取消单\"}}}";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            SaContext.init(new SaConfig().setContext(app).setScheme("shuguopai"));
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        } catch (RuntimeException alreadySet) {
            // both keep their first config for the whole process
        }
        // Registers OrderService on the platform; each test then fetches it from there.
        new BizOrderActivator().startBundle(null);
    }

    @Test
    public void cancelledOrderPrintsTheCancelNotice() {
        byte[] bytes = BundlePlatform.getService(OrderService.class).printOrder(CANCEL_JSON);
        // The printout is read as GBK; the Chinese labels are matched only in that encoding.
        String text = new String(bytes, Charset.forName("gbk"));
        assertTrue(text, text.contains("#17"));
        assertTrue(text, text.contains("订单已取消,请勿继续备货"));
        assertTrue(text, text.contains("订单号：V-1001"));
        assertTrue(text, text.contains("取消原因：用户取消"));
        assertTrue(text, text.contains("打印次数：2"));
    }

    @Test
    public void theCallersSceneConfigDecidesTheLayout() {
        OrderService service = BundlePlatform.getService(OrderService.class);
        PrintSceneConfig unknown = new PrintSceneConfig();
        unknown.sceneType = new SceneType();
        unknown.sceneType.key = 99;
        // Key 99 matches no layout, so nothing is printed.
        assertEquals(0, service.printOrder(CANCEL_JSON, unknown).length);
        // no config at all prints nothing either; a null config keeps the JSON's own
        assertEquals(0, service.printOrder("{\"order\":{}}").length);
        // A null caller config falls back to key 40 inside the JSON, so the cancel notice prints.
        assertFalse(service.printOrder(CANCEL_JSON, null).length == 0);
    }

    @Test
    public void columnsFillTheLineByGbkWidth() {
        // 32 columns: "订单号" is 6 wide, "V1\n" 3, so 23 spaces between
        String line = PrintTemplate.formatTwoColumns("订单号", "V1\n");
        // new String(new char[23]).replace('\0', ' ') builds the 23 spaces.
        assertEquals("订单号" + new String(new char[23]).replace('\0', ' ') + "V1\n", line);
    }

    @Test
    public void pricesThatFillTheirColumnsKeepEveryDigit() {
        // "原128.00" is 8 GBK columns and "售99.00\n" is 8 with the newline; the expected end puts
        // them side by side, so no digit is cut and no space is added between them.
        String line = PrintTemplate.formatThreeColumns("苹果", "原128.00", "售99.00\n");
        assertTrue(line, line.endsWith("原128.00售99.00\n"));
    }
}
