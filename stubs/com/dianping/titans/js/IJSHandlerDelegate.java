// Stand-in for the web container's bridge callback: answers one page call with success or failure.
package com.dianping.titans.js;

import android.content.Context;

public interface IJSHandlerDelegate<T> {

    Context getContext();

    void successCallback(T result);

    void failCallback(T result);
}
