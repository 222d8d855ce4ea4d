package com.sankuai.saas.store.biz.daxiang;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.ui.entity.UIInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The IM bundle's user lookup (its service's queryUserInfo, which the IM MRN module's
 * queryAccountInfo answers from): a customer's profile comes from the IM server's info API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangUserInfoTest {

    @Test
    public void aCustomersProfileComesFromTheImServer() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        try (ImHttpServer server = new ImHttpServer()) {
            server.answer("{\"rescode\":0,\"data\":[{\"id\":9001,\"name\":\"王五\",\"avatarUrl\":\"http://img/5.png\"}]}");
            UIInfo info = service.queryUserInfo(9001, (short) 1, (short) 1001).toBlocking().first();
            assertEquals("王五", info.name);
            assertEquals("http://img/5.png", info.avatarUrl);
            assertEquals("/uinfo/api/v1/user/get", server.received.get(0).path);
        }
        // No server: a user that no message has named has no profile.
        assertNull(service.queryUserInfo(9002, (short) 1, (short) 1001).toBlocking().firstOrDefault(null));
    }
}
