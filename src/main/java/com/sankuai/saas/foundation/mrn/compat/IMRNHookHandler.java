// The MRN container's hook interface: extra query parameters for bundle requests.
package com.sankuai.saas.foundation.mrn.compat;

import java.util.Map;

public interface IMRNHookHandler {

    Map<String, String> getExtQuery();
}
