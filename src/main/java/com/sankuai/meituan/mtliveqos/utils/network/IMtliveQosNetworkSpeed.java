package com.sankuai.meituan.mtliveqos.utils.network;

/**
 * 获得网速
 */
interface IMtliveQosNetworkSpeed {
    /**
     * 获得设备发包packets速度
     * @return 每秒发包packets数/1024
     */
    public float getTxPacketsRate();

    /**
     * 获得设备总发送速度(bytes+packets)
     * @return 每秒(发包bytes数+发包packets数)/1024
     */
    public float getTotalRate();

    /**
     * 获得设备发包速度
     * @return 发包速度, kb/s
     */
    public float getTxBytesRate();
}
