package com.meituan.android.mrn.router;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An MRN page link: mrn_biz, mrn_entry and mrn_component query parameters name the bundle
 * (rn_&lt;biz&gt;_&lt;entry&gt;) and the component it shows.
 */
public class MRNURL {

    private final Uri uri;

    public MRNURL(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getBizName() {
        return query("mrn_biz");
    }

    public String getEntryName() {
        return query("mrn_entry");
    }

    public String getComponentName() {
        return query("mrn_component");
    }

    public String getBundleName() {
        String biz = getBizName();
        String entry = getEntryName();
        if (TextUtils.isEmpty(biz) || TextUtils.isEmpty(entry)) {
            return null;
        }
        return String.format("rn_%s_%s", biz, entry);
    }

    private String query(String key) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    @Override
    public String toString() {
        return String.valueOf(uri);
    }
}
