package com.dianping.picassocache

/**
 * 缓存调用参数
 */
class PicassoCacheParameters {
    /**
     * 需要请求JS文件的ID
     */
    var picassoId: String? = null
    /**
     * 指定的bundleName
     */
    var bundleName: String? = null
    /**
     * JS url的分组名列表
     */
    var groupNames: Array<String>? = null
}
