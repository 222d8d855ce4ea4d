// Stand-in for the React Native fork's image view (an ImageView; the host's image pipeline that loads its source is absent) with MRN's three loading switches.
package com.facebook.react.views.image;

import android.content.Context;
import android.widget.ImageView;

public class RCTRoundImageView extends ImageView {

    private boolean enableContext;
    private boolean overrideSize;
    private boolean handleRemoteUri = true;

    public RCTRoundImageView(Context context) {
        super(context);
    }

    /** Whether a load passes the page's context on to the pipeline. */
    public void setEnableContext(boolean enableContext) {
        this.enableContext = enableContext;
    }

    /** Whether a load is resized to the view's size. */
    public void setOverrideSize(boolean overrideSize) {
        this.overrideSize = overrideSize;
    }

    /** Whether a remote (http) source is loaded. */
    public void setHandleRemoteUri(boolean handleRemoteUri) {
        this.handleRemoteUri = handleRemoteUri;
    }

    public boolean isEnableContext() {
        return enableContext;
    }

    public boolean isOverrideSize() {
        return overrideSize;
    }

    public boolean isHandleRemoteUri() {
        return handleRemoteUri;
    }
}
