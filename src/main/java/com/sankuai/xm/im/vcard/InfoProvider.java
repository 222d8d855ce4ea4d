package com.sankuai.xm.im.vcard;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * Function:数据提供者接口
 */

public interface InfoProvider {

    /**
     * 异步查询
     *
     * @param params   查询的参数
     * @param listener 结果的回调函数
     * @return 是否成功发起目标查询
     */
    boolean queryAsync(InfoQueryParams params, Callback<VCardInfo> listener);

    /**
     * 同步查询
     *
     * @param params 查询的参数
     * @return 查询到的信息，认为是耗时操作
     */
    VCardInfo querySync(InfoQueryParams params);

    /**
     * 跟接收到的消息进行关联查询
     *
     * @param imMessage 查询的目标消息
     * @param listener  回调接口
     * @return true:在发起查询，false： 不需要发起查询
     */
    boolean queryByMessage(IMMessage imMessage, Callback<VCardInfo> listener);
}
