/*
 * Sealed wrapper that tags a value as one of two view kinds, so when-expressions over it are
 * exhaustive; fully qualified names are needed because the nested cases share the model classes'
 * names.
 */
package com.dianping.shield.dynamic.model.view

sealed class ExtraViewUnionType {
    data class ExtraViewInfo(val value: com.dianping.shield.dynamic.model.view.ExtraViewInfo) : ExtraViewUnionType()

    data class ExtraReusableViewInfo(val value: com.dianping.shield.dynamic.model.view.ExtraReusableViewInfo) : ExtraViewUnionType()

}
