package com.meituan.msi.api.network;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of getNetworkStatus: the privacy scene token in _mt.
 */
@MsiSupport
public class GetNetworkStatusParam {
    public BaseMtParam _mt;
}
