// Stand-in for the React Native developer support (reload, dev menu) of a React instance.
package com.facebook.react.devsupport.interfaces;

public interface DevSupportManager {

    boolean getDevSupportEnabled();

    void handleReloadJS();
}
