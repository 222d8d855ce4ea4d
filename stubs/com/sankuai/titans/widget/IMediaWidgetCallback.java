// Stand-in for the web container's media picker callback: told the picked files' paths.
package com.sankuai.titans.widget;

import java.util.ArrayList;

public interface IMediaWidgetCallback {
    void onResult(ArrayList<String> result, int code);
}
