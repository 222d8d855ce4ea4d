/*
 * Request body for getSingle that names one bundle, its version and the app, with platform
 * defaulting to "Android".
 */
package com.meituan.android.mrn.update;

public class GetSingleRequest {
    public String platform = "Android";
    public String name;
    public String version;
    public String app;


    public GetSingleRequest(String bundleName, String version, String app) {
        this.app = app;
        this.name = bundleName;
        this.version = version;
    }
}
