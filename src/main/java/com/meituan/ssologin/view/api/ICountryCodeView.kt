/*
 * A view that receives a list of country codes with their index labels, or a degraded signal.
 */
package com.meituan.ssologin.view.api

import com.meituan.ssologin.entity.CountryCode
import com.meituan.ssologin.retrofit.IBaseView

interface ICountryCodeView : IBaseView {

    /**
     * 显示国家代码列表数据.
     */
    fun showCountryCodes(codes: List<CountryCode>, index: List<String>)

    fun needDegraded()
}
