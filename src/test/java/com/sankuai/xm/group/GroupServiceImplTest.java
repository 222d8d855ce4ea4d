/*
 * A single test works through one group's permits. It starts a recording server, initialises
 * IMClient and IMUIManager, logs in and waits for the connection, then gets GroupService from
 * ServiceManager. modify sends one permit change for group 7302 on channel 1001 and waits for the
 * result. callback turns either outcome into a non-null value in an AtomicReference: the data or
 * "ok" on success, and the Integer code on failure. That lets every await check only for null.
 */
package com.sankuai.xm.group;

import android.app.Application;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;
import com.sankuai.xm.imui.controller.group.bean.ModifyGroupPermitsReq;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static org.junit.Assert.assertEquals;

/**
 * Group permits: a change goes to the server and is kept in the account's database, so a later
 * read answers from there (one row per permit name, updated in place); a read that must sync asks
 * the server, and its refusal reaches the caller with the server's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupServiceImplTest {

    @Test
    public void changedPermitsAreKeptAndARefusedSyncFails() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (ImHttpServer server = new ImHttpServer()) {
            Application app = RuntimeEnvironment.getApplication();
            IMClient.getInstance().init(app, (short) 4);
            IMClient.getInstance().loginByPassport("group-permits", "secret");
            await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
            IMUIManager.getInstance().init(app);
            GroupService groups = ServiceManager.getService(GroupService.class);
            // This session names the same group, 7302 on channel 1001, that modify changes.
            SessionId group = SessionId.createWithoutSid(7302, 0, 2, (short) 0, (short) 1001);

            modify(groups, GroupConst.PermitValue.DENY);
            // The same permit is changed twice, deny then allow, so the stored state must hold a
            // single row with the later value.
            modify(groups, GroupConst.PermitValue.ALLOW);
            assertEquals(GroupConst.OCCUPANT_SET_PERM_PATH, server.received.get(0).path);
            // The first request's perms map carries the DENY change as 0 under the permit's name.
            assertEquals(0, new JSONObject(server.received.get(0).body).getJSONObject("perms").getInt(GroupConst.PermitDefaultType.UN_PERMIT));

            AtomicReference<Object> kept = new AtomicReference<>();
            // false reads without syncing, so the answer must come from the stored rows.
            groups.getGroupPermits(group, false, callback(kept));
            await(() -> kept.get() != null);
            List<?> permits = (List<?>) kept.get();
            assertEquals(1, permits.size());
            assertEquals(GroupConst.PermitValue.ALLOW, ((GroupPermit) permits.get(0)).getValue());
            // The server has still seen only the two modify requests, so the local read made no
            // HTTP call.
            assertEquals(2, server.received.size());

            // The refusal is set before the syncing read, so that read receives it.
            server.answer("{\"rescode\":403,\"message\":\"not a member\"}");
            AtomicReference<Object> synced = new AtomicReference<>();
            groups.getGroupPermits(group, true, callback(synced));
            await(() -> synced.get() != null);
            // The caller gets the server's rescode, 403, as the failure code.
            assertEquals(403, synced.get());
        }
    }

    private static void modify(GroupService groups, int value) throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        groups.modifyGroupPermits(new ModifyGroupPermitsReq(7302, (short) 1001,
                Collections.singletonList(new GroupPermit(0, GroupConst.PermitDefaultType.UN_PERMIT, value))), callback(done));
        await(() -> done.get() != null);
        // A success with no data is recorded as "ok", so this separates a successful change from a
        // failure code.
        assertEquals("ok", done.get());
    }

    private static <T> Callback<T> callback(AtomicReference<Object> outcome) {
        return new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                // Null data becomes "ok" so that an empty success still ends the waiting null
                // check.
                outcome.set(data == null ? "ok" : data);
            }

            @Override
            public void onFailure(int code, String reason) {
                // The code is stored as an Integer, which separates a failure from a success's
                // list or "ok".
                outcome.set(code);
            }
        };
    }
}
