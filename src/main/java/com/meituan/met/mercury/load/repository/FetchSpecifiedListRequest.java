/*
 * Requests a fixed list of name and version pairs under a strategy the caller chooses. The list is
 * stored as given, including null, and getNameVersions returns it unchanged.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.bean.ResourceNameVersion;
import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

import java.util.List;

public class FetchSpecifiedListRequest extends BaseLoadRequest {
    private final List<ResourceNameVersion> nameVersions;
    private List<ResourceNameVersion> lastNameVersions;

    public FetchSpecifiedListRequest(String reason, DDLoadStrategy strategy,
                                     DDLoadParams loadParams,
                                     List<ResourceNameVersion> nameVersions,
                                     MultiLoadCallback listener) {
        // Delegates with a null event listener.
        this(reason, strategy, loadParams, nameVersions, listener, null);
    }

    public FetchSpecifiedListRequest(String reason, DDLoadStrategy strategy,
                                     DDLoadParams loadParams,
                                     List<ResourceNameVersion> nameVersions,
                                     MultiLoadCallback listener, DDDEventListener eventListener) {
        super(reason, strategy, loadParams, listener, eventListener);
        // Kept by reference, not copied, so changes the caller makes to its list after
        // construction are visible to whoever reads the request.
        this.nameVersions = nameVersions;
    }

    public List<ResourceNameVersion> getNameVersions() {
        return nameVersions;
    }

    @Override
    public String toString() {
        // Only nameVersions is printed; lastNameVersions and the inherited fields are left out.
        return "FetchSpecifiedListRequest{" +
                "nameVersions=" + nameVersions +
                '}';
    }
}
