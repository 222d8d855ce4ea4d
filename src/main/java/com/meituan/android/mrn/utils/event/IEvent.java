package com.meituan.android.mrn.utils.event;

/**
 * An event of MRN's event bus, known by its name; listeners say by these which events they take.
 */
public interface IEvent {

    String getName();
}
