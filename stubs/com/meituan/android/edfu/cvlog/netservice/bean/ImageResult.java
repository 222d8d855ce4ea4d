// Stand-in for the CV log SDK's frame upload response.
package com.meituan.android.edfu.cvlog.netservice.bean;

public class ImageResult {

    private String message;

    public String getMessage() {
        return message;
    }
}
