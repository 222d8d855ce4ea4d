// Stand-in for React Native's base developer support (the JS debugger executor, reload, dev menu).
// There is no packager or remote JS debugger on this host, so no executor is ever attached.
package com.facebook.react.devsupport;

import com.facebook.react.devsupport.interfaces.DevSupportManager;

public abstract class DevSupportManagerBase implements DevSupportManager {

    /** The remote-debugging executor while a JS debugger is attached; none here. */
    private WebsocketJavaScriptExecutor executor;
}
