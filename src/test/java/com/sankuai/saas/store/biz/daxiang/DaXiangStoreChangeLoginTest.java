package com.sankuai.saas.store.biz.daxiang;

import com.alibaba.fastjson.JSONObject;
import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.biz.account.trantor.manager.AccountManager;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.manager.ConnectionManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.scsx.common.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A store change, as the account manager announces it, signs the store's IM account in: the IM
 * bundle asks the store backend (its stand-in, through the long-connection tunnel) for the store's
 * IM account (by default the device service, under the new-account switch the account service),
 * logs that account in at the IM server stand-in and reports the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangStoreChangeLoginTest {

    @Test
    public void aStoreChangeSignsTheStoresIMAccountIn() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        // The new-account switch off (its default): the device service names the account and its store.
        changeStore(service);
        assertEquals("7", ConnectionManager.getInstance().getPoiId());
        logout(service);
        // Under the switch the account service names the account alone, no store.
        BundlePlatform.getService(WeaklyConfigService.class)
                .putString("horn_empower_native_config", "im_biz_config", "{\"enableNewImAccount\":true}");
        changeStore(service);
        assertNull(ConnectionManager.getInstance().getPoiId());
        logout(service);
    }

    /** A user signs in and changes to store 7; the IM login is the account the backend named for store 7. */
    private static void changeStore(DaXiangService service) throws Exception {
        User user = new User();
        user.token = "user-token";
        user.accountInfo = new User.AccountInfo();
        user.accountInfo.accountName = "store01";
        try (SignInServer backend = new SignInServer()) {
            NVGlobal.debugTunnelAddress(backend.host(), backend.port());
            AccountManager.getInstance().saveLoginUser(user);
            AccountManager.getInstance().switchStore(JSONObject.parseObject("{\"poiId\":\"7\"}"));
            DaXiangBundleTest.await(service::isConnected);
            // Once connected, the device is reported for the store.
            DaXiangBundleTest.await(() -> backend.deviceReported("7"));
        } finally {
            NVGlobal.debugTunnelAddress(null, 0);
        }
        // The IM login is the account the backend named for store 7: its uid at the IM server.
        assertEquals(new DaXiangBundleTest.Peer().login("store-7"), service.queryCurrentUid());
    }

    /** The app's logout leaves no IM login behind. */
    private static void logout(DaXiangService service) throws InterruptedException {
        AccountManager.getInstance().logout();
        DaXiangBundleTest.await(() -> !service.isConnected());
    }
}
