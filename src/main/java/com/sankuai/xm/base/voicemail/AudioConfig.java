package com.sankuai.xm.base.voicemail;

/**
 * The audio settings the IM client's init parameters carry for voice messages.
 */
public class AudioConfig {
}
