package com.meituan.msi.api.audio;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of stopAudioDeviceChange: the scene token in _mt.
 */
@MsiSupport
public class StopAudioDeviceParam {
    public BaseMtParam _mt;
}
