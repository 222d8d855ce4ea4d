package com.meituan.msi.api.audio;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of startAudioDeviceChange: the scene token in _mt.
 */
@MsiSupport
public class StartAudioDeviceParam {
    public BaseMtParam _mt;
}
