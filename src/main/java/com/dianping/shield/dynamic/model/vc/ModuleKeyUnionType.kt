/*
 * Sealed union of three module key forms: a struct with priority, a plain string, or a
 * string-returning callback.
 */
package com.dianping.shield.dynamic.model.vc

sealed class ModuleKeyUnionType{
    data class StructKey(val n:String?,val priority:Int?):ModuleKeyUnionType()
    data class StringKey(var key:String?):ModuleKeyUnionType()
    data class StringKeyCallback(var keyFunc:(()-> String)? = null):ModuleKeyUnionType(){
        /**
         * The callback runs once on first read, without locking; null when keyFunc is null.
         */
        val key by lazy(LazyThreadSafetyMode.NONE){
            this.keyFunc?.invoke()
        }
    }
}
