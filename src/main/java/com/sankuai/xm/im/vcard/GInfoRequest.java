/*
 * Fetches records from the /ginfo/api/v1/get path with info type 2, listing ids under "gul"; only
 * the single-id constructor turns on request merging.
 */
package com.sankuai.xm.im.vcard;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

/**
 * Function:群聊批量请求类
 */

public class GInfoRequest extends MultiInfoRequest {

    public GInfoRequest(long id) {
        super("/ginfo/api/v1/get", true, 2, Collections.singletonList(id));
        // Set after super, so buildJsonBody and the merge policy read the id later.
        singleId = id;
    }

    public GInfoRequest(Collection<Long> ids) {
        super("/ginfo/api/v1/get", false, 2, ids);
    }

    @Override
    @NonNull
    protected String getListKey() {
        return "gul";
    }
}
