package com.meituan.android.mrn.update;

import java.util.List;

/**
 * Answer of the check-update call: a status code, a message and the bundles to update or delete.
 */
public class MRNCheckUpdateResponse {
    public int code;
    public String msg;
    public Body body;

    public static class Body {
        public List<ResponseBundle> bundles;
        public List<ResponseDeleteBundleInfo> deleteBundles;
    }
}
