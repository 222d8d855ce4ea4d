/*
 * Persists DataEntity objects as JSON strings in a CIPStorageCenter store and hands them out in
 * batches. save writes each entity under a unique key that it also records in the entity's extra
 * field. load returns every stored entity whose key is not already marked as handed out, and marks
 * it. After a batch is used, remove deletes its entries, while releaseLoaded only unmarks them so
 * the next load returns them again.
 */
package com.meituan.banma.matrix.wifi.link.storage;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;
import com.meituan.banma.matrix.wifi.utils.IotJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DataEntity 的本地存储
 */
public class IotDataBoard {
    public void save(DataEntity commandItem) {
        String findKey = commandItem.getType() + "_" + commandItem.getTime();
        // 本地已存在该key的数据时，追加"_1"后缀直到key不重复
        while (!TextUtils.isEmpty(storage.getString(findKey, ""))) {
            findKey += "_1";
        }
        // Set before serializing, so the stored JSON carries its own key for remove and
        // releaseLoaded.
        commandItem.setExtra(findKey);
        storage.setString(findKey, IotJson.toJson(commandItem));
    }

    public void remove(List<DataEntity> commandItems) {
        for (DataEntity entity : commandItems) {
            storage.remove(entity.getExtra());
            savedKeys.remove(entity.getExtra());
        }
    }

    public List<DataEntity> load() {
        List<DataEntity> dataList = new ArrayList<>();
        Map<String, ?> tmpList = storage.getAll();
        if (tmpList == null) {
            return dataList;
        }
        Set<? extends Map.Entry<String, ?>> temp = tmpList.entrySet();
        for (Map.Entry<String, ?> entry : temp) {
            // Non-string values and JSON that fails to parse are skipped without being marked, so
            // they are tried again on every load.
            if (entry.getValue() instanceof String && !savedKeys.contains(entry.getKey())) {
                DataEntity entity = IotJson.fromJson((String) entry.getValue(), DataEntity.class);
                if (entity != null) {
                    dataList.add(entity);
                    savedKeys.add(entry.getKey());
                }
            }
        }
        return dataList;
    }

    public void releaseLoaded(List<DataEntity> commandItems) {
        for (DataEntity entity : commandItems) {
            savedKeys.remove(entity.getExtra());
        }
    }

    private final List<String> savedKeys = new ArrayList<>();
    private final CIPStorageCenter storage = CIPStorageCenter.instance(CommonAgent.getApplication(), "iot_link_storage", 2);

    private IotDataBoard() {

    }

    public static IotDataBoard getInstance() {
        return IotDataBoard.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final IotDataBoard INSTANCE = new IotDataBoard();
    }
}
