package com.kwai.video.ksmediaplayerkit.config;

import com.kwai.kanas.interfaces.KanasConfig;

/**
 * The analytics start config the kit builds, handed to the analytics SDK as it is.
 */
public class KanasConfigWrapper extends KanasConfig {

    public KanasConfigWrapper(KanasConfig config) {
        super(config.oaid());
    }
}
