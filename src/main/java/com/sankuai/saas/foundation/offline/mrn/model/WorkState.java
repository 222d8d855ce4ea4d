// The offline bridge's work state event: chain id, work id, state code (2 succeeded, 3 failed) and the failed response.
package com.sankuai.saas.foundation.offline.mrn.model;

public class WorkState {

    public final String chainId;

    public final String workId;

    public final int state;

    public final String failedResponse;

    public WorkState(String chainId, String workId, int state, String failedResponse) {
        this.chainId = chainId;
        this.workId = workId;
        this.state = state;
        this.failedResponse = failedResponse;
    }
}
