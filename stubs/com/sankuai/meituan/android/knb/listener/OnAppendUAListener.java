// Stand-in for the web container's user-agent hook: text appended to the page user agent.
package com.sankuai.meituan.android.knb.listener;

public interface OnAppendUAListener {

    String onAppendUA();
}
