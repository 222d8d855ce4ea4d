/*
 * Lets listeners register and unregister for an Activity's onActivityResult callbacks.
 */
package com.sankuai.saas.foundation.appevent.callback;

public interface IOnActivityResultActivity {
    void addOnActivityResultListener(OnActivityResultListener listener);

    void removeOnActivityResultListener(OnActivityResultListener listener);
}
