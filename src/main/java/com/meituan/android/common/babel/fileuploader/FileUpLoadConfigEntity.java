/*
 * Holds an on/off flag plus header, parameter and extra string maps, each created empty so callers
 * can add to them without a null check.
 */
package com.meituan.android.common.babel.fileuploader;

import java.util.HashMap;
import java.util.Map;

public class FileUpLoadConfigEntity {

    public boolean enabled;
    public Map<String, String> headers;
    public Map<String, String> params;
    public Map<String, String> extras;

    public FileUpLoadConfigEntity() {
        headers = new HashMap<>();
        params = new HashMap<>();
        extras = new HashMap<>();
    }
}
