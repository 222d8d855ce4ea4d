// Stand-in for the web container's offline resource rule: which url a stored file answers, with its type and headers.
package com.dianping.titans.offline.entity;

import java.util.Map;

public class OfflineRuleItem {
    public String packageHash;
    private String mime;
    private boolean noQuery;
    private String url;
    private Map<String, String> headers;
    private String contentType;
    private String resourcePath;
    private String project;

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setNoQuery(boolean noQuery) {
        this.noQuery = noQuery;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setProject(String project) {
        this.project = project;
    }
}
