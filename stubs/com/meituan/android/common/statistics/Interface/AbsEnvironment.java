// Stand-in for the analytics SDK's environment: the user, device and location fields stamped on every event.
package com.meituan.android.common.statistics.Interface;

public abstract class AbsEnvironment {

    public abstract String getUUID();

    public abstract String getUid();

    public abstract String getCh();

    public abstract String getLat();

    public abstract String getLng();

    public abstract String getLch();
}
