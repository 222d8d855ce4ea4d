// Stand-in for the Landi terminal management service, a POS device service: no terminal runs here, so no module reports a version.
package com.landicorp.android.eptapi.tms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMS {

    /**
     * The installed version of each named module under the given system path; none is installed here.
     */
    public Map<String, String> getVersions(String path, List<String> modules) {
        return new HashMap<String, String>();
    }
}
