package com.meituan.android.mrn.event.listeners;

/**
 * A container listener that ignores every event; subclasses take the ones they need.
 */
public class MRNContainerListener implements IMRNContainerListener {

    @Override
    public void onContainerWillCreate(WillCreateEventObject eventObject) {
    }
}
