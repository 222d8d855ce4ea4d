/*
 * A composite connection listener is driven directly. It must fan each event out both to the
 * listener added to it and to one registered on the listener service's IConnectionListener
 * listenable. The recorded list fixes the order: the composite's own listener hears first, then
 * the service one. After removeListener, only the service listener is left.
 */
package com.sankuai.xm.login.manager;

import android.app.Application;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.login.beans.AuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The connection's event fan-out: every connection listener on the listener service hears each
 * event, those added through the composite first, and a removed one no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompositeConnectionListenerTest {

    @Test
    public void eventsReachEveryListenerAddedFirstAndStopOnRemove() {
        final List<String> heard = new ArrayList<>();
        CompositeConnectionListener composite = new CompositeConnectionListener();
        // Extending BaseConnectionListener lets each listener override only the callbacks it
        // records. Because other has no status callback, the status event adds a single entry.
        IConnectionListener other = new BaseConnectionListener() {
            @Override
            public void onAuthResult(AuthResult auth) {
                heard.add("other " + auth.getResultCode());
            }
        };
        IConnectionListener added = new BaseConnectionListener() {
            @Override
            public void onAuthResult(AuthResult auth) {
                heard.add("added " + auth.getResultCode());
            }

            @Override
            public void onConnectStatusChanged(int status) {
                heard.add("status " + status);
            }
        };
        // The other listener is registered on the service directly, never through the composite,
        // so it shows that the composite also reaches listeners it was not given.
        ServiceManager.getService(ListenerService.class).getListenable(IConnectionListener.class).register(other);
        composite.addListener(added);

        composite.onAuthResult(new AuthResult(0));
        composite.onConnectStatusChanged(3);
        composite.removeListener(added);
        composite.onAuthResult(new AuthResult(7));

        // status 3 appears once because only the added listener records status changes. The last
        // event, result 7, comes after the removal and reaches only other.
        assertEquals(java.util.Arrays.asList("added 0", "other 0", "status 3", "other 7"), heard);
    }
}
