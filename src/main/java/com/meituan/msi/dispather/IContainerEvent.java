/*
 * Receives container events by name. ContainerEventId is a source-retention annotation with no
 * members, so it does not exist after compilation and checks nothing at runtime.
 */
package com.meituan.msi.dispather;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IContainerEvent {
    String CONFIGURATION_CHANGED_EVENT = "onConfigurationChanged";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContainerEventId {
    }

    void dispatchContainerEvent(@ContainerEventId String eventName, Object data);
}
