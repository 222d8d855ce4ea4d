// Stand-in for the load-balancing SDK's service: the access points fetched for each tunnel type.
package com.dianping.nvlbservice;

import java.util.List;

public interface ILBService {
    void refresh(long delayMs);

    void setCallback(Callback callback);

    List<IPModel> getIPModels(TunnelType type);

    interface Callback {
        void onResult(boolean success);
    }
}
