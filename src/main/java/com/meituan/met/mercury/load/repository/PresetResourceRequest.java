/*
 * Builds a load request fixed to LOCAL_ONLY with no load params when a listener is given, while
 * the reason-only constructor leaves all setup to the base class.
 */
package com.meituan.met.mercury.load.repository;

import androidx.annotation.Keep;

import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

@Keep
public class PresetResourceRequest extends BaseLoadRequest {

    public PresetResourceRequest(String reason) {
        super(reason);
    }

    public PresetResourceRequest(String reason, MultiLoadCallback listener) {
        // Delegates with a null event listener.
        this(reason, listener, null);
    }

    public PresetResourceRequest(String reason, MultiLoadCallback listener,
                                 DDDEventListener eventListener) {
        super(reason, DDLoadStrategy.LOCAL_ONLY, null, listener, eventListener);
    }
}
