/*
 * Fetches records from the /uinfo/api/v1/user/get path with info type 1, listing ids under "ul";
 * single-id requests merge with others sharing their key within 500 ms.
 */
package com.sankuai.xm.im.vcard;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

/**
 * Function: 批量的用户信息拉取request
 */

public class UInfoRequest extends MultiInfoRequest {

    public UInfoRequest(long id) {
        super("/uinfo/api/v1/user/get", true, 1, Collections.singletonList(id));
        singleId = id;
    }

    public UInfoRequest(Collection<Long> ids) {
        super("/uinfo/api/v1/user/get", false, 1, ids);
    }

    @Override
    @NonNull
    protected String getListKey() {
        return "ul";
    }
}
