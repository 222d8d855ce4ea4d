package com.sankuai.xm.im.message.api;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.MsgAddition;

import java.util.List;

/**
 * 消息扩展服务
 */
public interface MsgAdditionService {

    /**
     * 检测消息是否需要扩展
     * @param msgType 消息类型
     * @param additionType 扩展类型
     * @param cts 请求时间点
     * @return 是否需要扩展
     */
    boolean checkAddition(int msgType, short additionType, int cts);

    /**
     * 获取消息扩展数据，异步返回
     * @param msgIds 一次请求一批消息id
     * @param additionType 扩展类型
     * @param opt 操作类型
     * @param status 状态
     * @param callback 请求回调
     */
    void getAdditions(List<Long> msgIds, short additionType, int opt, int status, Callback<List<MsgAddition>> callback);

    /**
     * 添加扩展消息监听
     * @param additionType 扩展类型
     * @param listener 扩展消息监听
     */

    void addListener(short additionType, MsgAdditionListener listener);

    /**
     * 扩展消息监听
     */
    interface MsgAdditionListener {
        /**
         * 扩展消息推送
         * @param additions 扩展列表
         */
        void onAdditions(int additionType, List<MsgAddition> additions);
    }
    /**
     * 移除扩展消息监听
     * @param additionType 扩展类型
     * @param listener 扩展消息监听
     */
    void removeListener(short additionType, MsgAdditionListener listener);
}
