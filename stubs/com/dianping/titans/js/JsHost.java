// Stand-in for the web container's bridge host: the page's activity and context a JS bridge handler runs against.
package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;

public interface JsHost {

    Activity getActivity();

    Context getContext();

    /**
     * The URL of the page the bridge call came from.
     */
    String getUrl();
}
