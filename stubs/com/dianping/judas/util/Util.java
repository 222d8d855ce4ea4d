// Stand-in for the GA statistics SDK's view helpers: a dotter view's user info and element id.
package com.dianping.judas.util;

import android.view.View;

import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.GAUserInfo;

public class Util {

    /**
     * Null for a view that is no GA view dotter.
     */
    public static GAUserInfo getUserInfo(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getGAUserInfo() : null;
    }

    public static String getElementId(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getGAString() : null;
    }
}
