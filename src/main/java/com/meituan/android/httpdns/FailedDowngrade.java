/*
 * Counts failures per host name and reports a host as available until it has three counted
 * failures. Hosts are kept in a synchronized list of mutable pairs, found by a linear scan and
 * added on first lookup. Because of this, even isAvailable registers an unknown host.
 */
package com.meituan.android.httpdns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FailedDowngrade {
    private final List<MyPair<String, Integer>> pairs = Collections.synchronizedList(new ArrayList<MyPair<String, Integer>>());


    public boolean isAvailable(String host) {
        MyPair<String, Integer> pair = findOrCreatePair(host);
        // An empty host gives null and is reported unavailable. Counts 0 to 2 are available, and 3
        // or more are not.
        return pair != null && pair.second < 3;
    }


    public synchronized void increaseFailCount(String host, int requestType) {
        MyPair<String, Integer> pair = findOrCreatePair(host);
        if (pair == null) {
            return;
        }
        // Only request type 2 is counted; other types still create the entry but leave its count
        // unchanged.
        if (requestType == 2) {
            pair.second = pair.second + 1;
        }
    }

    /**
     * This method and increaseFailCount both lock this instance, so a lookup and an increment
     * never interleave.
     */
    private synchronized MyPair<String, Integer> findOrCreatePair(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        for (int i = 0; i < pairs.size(); ++i) {
            MyPair<String, Integer> pair = pairs.get(i);
            if (pair != null && TextUtils.contentEquals(host, pair.first)) {
                return pair;
            }
        }
        MyPair<String, Integer> pair = new MyPair<String, Integer>(host, 0);
        pairs.add(pair);
        return pair;
    }


    class MyPair<F, S> {
        public F first;
        public S second;

        public MyPair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }
}
