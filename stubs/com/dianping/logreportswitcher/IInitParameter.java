// Stand-in for the log report switcher SDK's start parameters: the app id and union id it reports under.
package com.dianping.logreportswitcher;

public interface IInitParameter {

    boolean isDebug();

    String getAppId();

    String getUnionId();
}
