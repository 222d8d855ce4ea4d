package com.meituan.phoenix.data;

import java.util.List;
import java.util.Map;

/**
 * The backup hosts of one resource key, as the host-list service returns them: for each source
 * host, the hosts to try in order when it fails.
 */
public class PhoenixData {

    public Map<String, List<String>> hosts;

    public List<String> getBackupHosts(String sourceHost) {
        if (hosts == null || sourceHost == null) {
            return null;
        }
        return hosts.get(sourceHost);
    }
}
