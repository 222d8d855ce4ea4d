/*
 * Process-wide singleton, built when the nested holder class first loads, that returns whitelisted
 * URLs unchanged and, once HTTPS is switched on, replaces every "http:" in any other URL with
 * "https:".
 */
package com.dianping;

import java.util.ArrayList;
import java.util.List;

public class BabelManager {

    private boolean useHttps = false;

    private List<String> urlWhitelist = new ArrayList<String>();

    public String adjustUrl(String url) {
        if(urlWhitelist.contains(url))
            return url;

        if (useHttps) {
            url = url.replace("http:", "https:");
        }
        return url;
    }

    public void setUrlWhitelist(List<String> list) {
        // A null or empty list is ignored, so the earlier whitelist stays; a non-empty list is
        // kept by reference, not copied.
        if(list != null && list.size() > 0)
            this.urlWhitelist = list;
    }

    private static class ApiManagerHandler {
        private static BabelManager instance = new BabelManager();
    }

    private BabelManager() {
    }

    public static BabelManager getInstance() {
        return ApiManagerHandler.instance;
    }

    public void setUseHttps(boolean use){
        this.useHttps = use;
    }
}
