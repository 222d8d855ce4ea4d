package com.dianping.picassocache

/**
 * hashcode is lateinit, so reading it before it has been assigned throws.
 */
class PicassoJSContent {
    // 需要请求JS文件的ID
    var picassoId: String? = null
    // 需要取到的最新的hashcode
    lateinit var hashcode: String
    // JS文件的内容
    var content: String? = null
    // JS url的分组名列表
    var names: Array<String>? = null
}
