/*
 * One Robolectric test of the MsgAdditionService that IMClient registers. With an ImHttpServer
 * answering, it signs in and fetches the additions of messages 501 and 502. It checks that the
 * request listed both ids under "mids", then reads message 502's addition back from the SDK's
 * database through a new MsgAdditionDBProxy, apart from the fetched list.
 */
package com.sankuai.xm.im.message.api;

import android.app.Application;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.cache.MsgAdditionDBProxy;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.MsgAddition;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static org.junit.Assert.assertEquals;

/**
 * Message additions fetched from the IM server (the service IMClient registers) are kept in the
 * SDK's database by message id, where a later read finds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgAdditionServiceTest {

    @Test
    public void fetchedAdditionsAreKeptByMessageId() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
            IMClient.getInstance().loginByPassport("additions", "secret");
            await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
            // The answer is set before the fetch, with one entry per mid; 502's entry carries
            // likes 1.
            server.answer("{\"rescode\":0,\"data\":[{\"mid\":501,\"likes\":3},{\"mid\":502,\"likes\":1}]}");
            AtomicReference<List<MsgAddition>> fetched = new AtomicReference<>();
            // The (short) 2 passed here is the type the stored addition is later expected to
            // carry.
            ServiceManager.getService(MsgAdditionService.class).getAdditions(Arrays.asList(501L, 502L), (short) 2, 1, 0,
                    new Callback<List<MsgAddition>>() {
                        @Override
                        public void onSuccess(List<MsgAddition> data) {
                            fetched.set(data);
                        }

                        @Override
                        public void onFailure(int code, String reason) {
                        }
                    });
            await(() -> fetched.get() != null);
            // Index 1 of "mids" is 502, so the ids go out in the order they were given.
            assertEquals(502, new JSONObject(server.received.get(0).body).getJSONArray("mids").getLong(1));

            // A new proxy reads from the database, so this checks what was stored, not the
            // callback's list; the stored data is the server entry's JSON, hence likes 1.
            MsgAddition kept = new MsgAdditionDBProxy().getByMsgId(502);
            assertEquals(2, kept.getType());
            assertEquals(1, new JSONObject(kept.getData()).getInt("likes"));
        }
    }
}
