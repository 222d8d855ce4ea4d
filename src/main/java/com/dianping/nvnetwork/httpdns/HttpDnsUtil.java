/*
 * Keeps the covered domains as one set, replaced whole on each update so readers see either the
 * old or the new set.
 */
package com.dianping.nvnetwork.httpdns;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The domains the remote DNS config covers.
 */
public class HttpDnsUtil {

    private static volatile Set<String> matchDomains = Collections.emptySet();

    public static void setMatchDomains(List<String> domains) {
        // A null list clears the set, and duplicate domains collapse into one entry.
        matchDomains = domains == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(domains));
    }
}
