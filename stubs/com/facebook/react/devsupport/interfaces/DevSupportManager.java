// Stand-in for the React Native developer support (reload, dev menu, settings) of a React instance.
package com.facebook.react.devsupport.interfaces;

import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

public interface DevSupportManager {

    boolean getDevSupportEnabled();

    void setDevSupportEnabled(boolean enabled);

    void handleReloadJS();

    /** The instance's developer settings; null where developer support is off. */
    DeveloperSettings getDevSettings();

    void setRemoteJSDebugEnabled(boolean enabled);

    void setFpsDebugEnabled(boolean enabled);

    void setHotModuleReplacementEnabled(boolean enabled);
}
