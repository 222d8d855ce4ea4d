package com.meituan.android.common.fingerprint.info;

/**
 * The hash of one media file (an image or an audio file) of the device.
 */
public class HashInfo {
}
