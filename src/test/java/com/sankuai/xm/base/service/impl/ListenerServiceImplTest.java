/*
 * Two helpers support both tests. named wraps a string as a Named listener, and dispatch runs a
 * ConditionNotifiable and collects each listener's name, so the order of delivery can be compared
 * as a list. ServiceManager hands out one shared service, so each test uses its own event name and
 * one test's registrations never appear in the other's dispatches.
 */
package com.sankuai.xm.base.service.impl;

import android.app.Activity;
import android.app.Application;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The IM SDK's listener service, as the service manager hands it out: listeners of an event are
 * told in priority order, typed dispatches reach the listeners of that type, exclusive dispatches
 * reach one listener, and a listener bound to an activity goes when the activity is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListenerServiceImplTest {

    interface Named {
        String name();
    }

    private static Named named(final String name) {
        return new Named() {
            @Override
            public String name() {
                return name;
            }
        };
    }

    /**
     * Every onEach returns false, and the typed case still reaches all three listeners. So when
     * the exclusive case stops after one listener, the stop comes from the notifiable, not from
     * this callback.
     */
    private static List<String> dispatch(ListenerService.ConditionNotifiable<Named> notifiable) {
        final List<String> told = new ArrayList<>();
        notifiable.dispatch(new CollectionUtils.EachCallback<Named>() {
            @Override
            public boolean onEach(Named item) {
                told.add(item.name());
                return false;
            }
        });
        return told;
    }

    @Test
    public void managerHandsOutOneServiceThatNotifiesByPriorityAndType() {
        ListenerService service = ServiceManager.getService(ListenerService.class);
        assertSame(service, ServiceManager.getService(ListenerService.class));

        // setPriority and addType set up the registration that follows them. A higher priority is
        // told first, so 5 comes before 1.
        service.<Named>get("im.test.priority").setPriority(1).register(named("low"));
        service.<Named>get("im.test.priority").setPriority(5).register(named("high"));
        service.<Named>get("im.test.priority").addType((short) 3).register(named("typed"));

        // With no type requested, the typed listener is left out, and the two untyped ones arrive
        // highest priority first.
        assertEquals(java.util.Arrays.asList("high", "low"),
                dispatch(service.<Named>getNotifiableByName("im.test.priority")));
        // When type 3 is requested, its listener comes first, ahead even of priority 5, and the
        // untyped ones follow in priority order.
        assertEquals(java.util.Arrays.asList("typed", "high", "low"),
                dispatch(service.<Named>getNotifiableByName("im.test.priority").addTypes((short) 3)));
        // An exclusive dispatch reaches only the untyped listener with the highest priority.
        assertEquals(java.util.Arrays.asList("high"),
                dispatch(service.<Named>getNotifiableByName("im.test.priority").setExclusive()));
    }

    @Test
    public void listenerBoundToAnActivityGoesWithIt() {
        ListenerService service = ServiceManager.getService(ListenerService.class);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        service.<Named>get("im.test.bound").bindContext(controller.get()).register(named("page"));
        assertTrue(service.get("im.test.bound").hasListeners());

        // Taking the activity through destroy is what removes the listener that bindContext tied
        // to it.
        controller.pause().stop().destroy();

        assertFalse(service.get("im.test.bound").hasListeners());
        // After the unbinding, a dispatch reaches nobody.
        assertEquals(0, dispatch(service.<Named>getNotifiableByName("im.test.bound")).size());
    }
}
