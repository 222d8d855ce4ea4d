/*
 * Turns a JSON array of box-store descriptions into BoxStoreBean objects for the storage module.
 * Each entry must give a non-empty "myObjectBoxClzPath" and "name", and names must be unique
 * across the array. Entries are checked and converted one at a time, in array order.
 */
package com.sankuai.saas.foundation.storage.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.storage.bean.BoxStoreBean;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ParserUtils {

    @NonNull
    public static List<BoxStoreBean> parseBoxStoreBeanList(@Nullable JSONArray boxStores) {
        // A null or empty array yields the shared immutable empty list, so callers must not add to
        // the result.
        if (boxStores == null || boxStores.size() == 0) {
            return Collections.emptyList();
        }

        Set<String> dbNameSet = new HashSet<>();
        List<BoxStoreBean> boxStoreBeanList = new ArrayList<>();
        int size = boxStores.size();
        for (int index = 0; index < size; index ++) {
            JSONObject boxStoreJSON = boxStores.getJSONObject(index);
            String myObjectBoxClzPath = boxStoreJSON.getString("myObjectBoxClzPath");
            String name = boxStoreJSON.getString("name");
            // fastjson's getIntValue gives 0 when "port" is absent.
            int port = boxStoreJSON.getIntValue("port");

            Preconditions.requireNonEmptyWithMessage(myObjectBoxClzPath, "the myObjectBox clz path must not be empty");
            Preconditions.requireNonEmptyWithMessage(name, "the myObjectBox name must not be empty");
            // The name set holds only names from earlier entries. Given entries named "a", "b",
            // "a", the third fails this check.
            Preconditions.checkArgumentWithMessage(!dbNameSet.contains(name), "there are two object box which have same name, the name is " + name);

            // Recorded only after all checks on this entry have run.
            dbNameSet.add(name);

            BoxStoreBean boxStoreBean = new BoxStoreBean();
            boxStoreBean.setMyObjectBoxClzPath(myObjectBoxClzPath);
            boxStoreBean.setName(name);
            boxStoreBean.setPort(port);

            boxStoreBeanList.add(boxStoreBean);
        }

        // The beans keep the order of the input array.
        return boxStoreBeanList;
    }
}
