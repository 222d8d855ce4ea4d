package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.event.IEvent;

/**
 * Hears an MRN container's events: a container about to be created for a bundle's page.
 */
public interface IMRNContainerListener {

    IEvent WILL_CREATE_EVENT = new IEvent() {
        @Override
        public String getName() {
            return "MRNContainerListener.onContainerWillCreate";
        }
    };

    void onContainerWillCreate(WillCreateEventObject eventObject);

    /** The container about to be created, with the page link and bundle it shows. */
    class WillCreateEventObject {
        private final MRNBaseActivity container;
        private final MRNURL mrnURL;
        private final String bundleName;

        public WillCreateEventObject(MRNBaseActivity container, MRNURL mrnURL, String bundleName) {
            this.container = container;
            this.mrnURL = mrnURL;
            this.bundleName = bundleName;
        }

        public MRNBaseActivity getContainer() {
            return container;
        }

        public MRNURL getMRNURL() {
            return mrnURL;
        }

        public String getBundleName() {
            return bundleName;
        }
    }
}
