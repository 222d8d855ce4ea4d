// The offline bridge's chain state event: a chain id and its state code (2 all succeeded, 3 failed).
package com.sankuai.saas.foundation.offline.mrn.model;

public class ChainState {

    public final String chainId;

    public final int state;

    public ChainState(String chainId, int state) {
        this.chainId = chainId;
        this.state = state;
    }
}
