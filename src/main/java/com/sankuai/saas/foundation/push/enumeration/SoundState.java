/*
 * Source-retained int constants for sound state choices: ALL is 0, then SOUND, VIBRATE and LIGHT.
 */
package com.sankuai.saas.foundation.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SoundState {
    int ALL = 0;
    int SOUND = 1;
    int VIBRATE = 2;
    int LIGHT = 3;
}
