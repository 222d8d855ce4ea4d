/*
 * Lets listeners register and unregister for an Activity's key event callbacks.
 */
package com.sankuai.saas.foundation.appevent.callback;

public interface IOnKeyEventActivity {

    void addOnKeyEventListener(OnKeyEventListener listener);

    void removeOnKeyEventListener(OnKeyEventListener listener);
}
