/*
 * Fetches records from the /pubinfo/info/v1/get/simple path with info type 3, listing ids under
 * "pubIds"; only the single-id constructor turns on request merging.
 */
package com.sankuai.xm.im.vcard;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

/**
 * Function: 合并针对pubInfo的查询
 */

public class PubInfoRequest extends MultiInfoRequest {

    public PubInfoRequest(long id) {
        super("/pubinfo/info/v1/get/simple", true, 3, Collections.singletonList(id));
        singleId = id;
    }

    public PubInfoRequest(Collection<Long> ids) {
        // The collection form is sent as given, without merging.
        super("/pubinfo/info/v1/get/simple", false, 3, ids);
    }

    @Override
    @NonNull
    protected String getListKey() {
        return "pubIds";
    }
}
