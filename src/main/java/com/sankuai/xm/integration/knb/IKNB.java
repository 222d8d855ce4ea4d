// The IM SDK integration point where the host app plugs in its web container (KNB) bridge; init registers it.
package com.sankuai.xm.integration.knb;

public interface IKNB {
    void init();
}
