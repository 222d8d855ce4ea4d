package com.meituan.android.mrn.utils.event;

import java.util.Collection;

/**
 * A listener that takes the given events on the emitting thread, before the emitter goes on; it
 * takes its other events later, off that thread.
 */
public interface ISyncReceiveConfig {

    Collection<IEvent> getSyncEvents();
}
