// Stand-in for the React Native runtime's module info provider (module names and flags, generated per package).
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {

    Map<String, Object> getReactModuleInfos();
}
