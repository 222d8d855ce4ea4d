/*
 * Carries the requested resources set along with the common load-request settings; a null set
 * becomes an empty one, so getRequestResources never returns null.
 */
package com.meituan.met.mercury.load.repository;

import androidx.annotation.Keep;

import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

import java.util.Collections;
import java.util.Set;

@Keep
public class CheckResourceRequest extends BaseLoadRequest {
    public final Set<String> requestResources;

    public CheckResourceRequest(String reason, DDLoadStrategy strategy, DDLoadParams loadParams,
                                MultiLoadCallback listener, Set<String> requestResources) {
        // Delegates with a null event listener.
        this(reason, strategy, loadParams, listener, requestResources, null);
    }

    public CheckResourceRequest(String reason, DDLoadStrategy strategy, DDLoadParams loadParams,
                                MultiLoadCallback listener, Set<String> requestResources,
                                DDDEventListener eventListener) {
        super(reason, strategy, loadParams, listener, eventListener);
        // Collections.emptySet is immutable, so entries cannot be added to a request built from
        // null. A non-null set is kept by reference, so later changes by the caller show through.
        this.requestResources = (requestResources == null) ? Collections.<String>emptySet()
                : requestResources;
    }

    public Set<String> getRequestResources() {
        return requestResources;
    }

    @Override
    public String toString() {
        // Only requestResources is printed; the inherited fields are left out.
        return "CheckResourceRequest{" +
                "requestResources=" + requestResources +
                '}';
    }
}
