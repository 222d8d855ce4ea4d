// The IM monitoring module's reporting environment (the signed-in IM user).
package com.sankuai.xm.monitor;

public class ElephantEnvInfo {

    private long uid;

    public long getUid() {
        return uid;
    }
}
