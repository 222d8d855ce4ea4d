package com.sankuai.saas.foundation.offline.framework.model;

import java.util.Map;

/**
 * The network request an offline work sends: url, method, headers and params, plus an optional
 * file to upload. It is stored as JSON in the work's input and read back by RequestWorker.
 */
public class RequestConfig {

    private String url;

    private String method;

    private Map<String, String> headers;

    private Map<String, Object> params;

    private FileInfo file;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public FileInfo getFile() {
        return file;
    }

    public void setFile(FileInfo file) {
        this.file = file;
    }

    /**
     * A file to upload: its local url, the form field name, the file name and its content type.
     */
    public static class FileInfo {

        private String fileUrl;

        private String name;

        private String fileName;

        private String contentType;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }
}
