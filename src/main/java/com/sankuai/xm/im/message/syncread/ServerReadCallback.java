/*
 * Callback for a server read-state query: on success it writes the returned sync-read records into
 * the local sync-read table through the DB proxy. On failure it does nothing, so the local table
 * keeps its previous values.
 */
package com.sankuai.xm.im.message.syncread;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.bean.DBSyncRead;

import java.util.List;

class ServerReadCallback implements Callback<List<DBSyncRead>> {

    final DBSyncServerReadTask taskInfo;

    ServerReadCallback(DBSyncServerReadTask taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public void onSuccess(List<DBSyncRead> result) {
        // 更新数据库
        IMClient.getInstance().getDBProxy().getSyncReadDBProxy().updateSyncReads(result);
    }

    @Override
    public void onFailure(int code, String reason) {}
}
