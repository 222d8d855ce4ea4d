// Stand-in for the React Native fork's image source (a JS image source: its uri, size and where the
// image is read from), under the member names its callers use.
package com.facebook.react.views.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class ImageSource {

    private final Context mContext;
    private String mSource;
    private Uri mUri;
    private String mPath;
    private int mResourceId;
    private double mWidth;
    private double mHeight;
    private int mPlaceholderId;
    private int mErrorId;

    public ImageSource(Context context) {
        mContext = context;
    }

    /** Sets the source: a uri with a scheme, else a drawable's name, else a file path. */
    public void t(String source) {
        mSource = source;
        mUri = null;
        mPath = null;
        mResourceId = 0;
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Uri uri = Uri.parse(source);
        if (uri.getScheme() != null) {
            mUri = uri;
            return;
        }
        String name = source.toLowerCase().replace("-", "_");
        mResourceId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        if (mResourceId == 0) {
            mPath = source;
        }
    }

    /** The source as given. */
    public String f() {
        return mSource;
    }

    /** The source's uri (null for a drawable name or a plain path). */
    public Uri j() {
        return mUri;
    }

    /** Whether the uri is a local file, which DrawableHelper reads. */
    public boolean l() {
        return mUri != null && "file".equals(mUri.getScheme());
    }

    /** Whether the source names a drawable of the app. */
    public boolean m() {
        return mResourceId != 0;
    }

    /** The drawable's id (0 if none). */
    public int h() {
        return mResourceId;
    }

    /** The plain file path (null if the source is a uri or a drawable). */
    public String e() {
        return mPath;
    }

    public void u(double width) {
        mWidth = width;
    }

    public double k() {
        return mWidth;
    }

    public void q(double height) {
        mHeight = height;
    }

    public double d() {
        return mHeight;
    }

    /** The placeholder drawable's id (0: none). */
    public int g() {
        return mPlaceholderId;
    }

    /** The error drawable's id (0: none). */
    public int c() {
        return mErrorId;
    }
}
