package com.meituan.android.mrn.event;

import android.view.KeyEvent;

/**
 * What an MRN container event carries: the container it comes from and, for key events, the key.
 * Each container keeps one params object and fills it in place for each event.
 */
public class MRNContainerLifecycleParams {

    /** The hash code of the container (the fragment or activity showing the page). */
    public int containerId;

    public int keyCode;

    public KeyEvent keyEvent;
}
