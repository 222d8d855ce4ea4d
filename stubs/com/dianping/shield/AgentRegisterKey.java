// Stand-in for the Shield framework's agent registration key: an agent's key and its extra key, the
// key of the local registry AgentsRegisterMapping.
package com.dianping.shield;

import android.text.TextUtils;

public class AgentRegisterKey {

    public String key;
    public String extraKey;

    public AgentRegisterKey(String key, String extraKey) {
        this.key = key;
        this.extraKey = extraKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AgentRegisterKey)) {
            return false;
        }
        AgentRegisterKey other = (AgentRegisterKey) o;
        return TextUtils.equals(key, other.key) && TextUtils.equals(extraKey, other.extraKey);
    }

    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + (extraKey == null ? 0 : extraKey.hashCode());
    }
}
