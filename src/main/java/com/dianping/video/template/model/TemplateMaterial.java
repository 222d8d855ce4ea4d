/*
 * Base for every material: a type string and a name, both fixed at construction, with no setters.
 * The string constants list the accepted types. The MaterialType annotation lets lint flag a type
 * argument outside that list; the constructor itself checks nothing at run time.
 */
package com.dianping.video.template.model;

import androidx.annotation.StringDef;

/**
 * Material代表一系列素材的集合
 */
public abstract class TemplateMaterial {
    public static final String VIDEOS = "videos";

    public static final String AUDIOS = "audios";

    public static final String FILTERS = "filters";

    public static final String VIDEO_ANIMATIONS = "video_animations";

    public static final String TRANSITIONS = "transitions";

    public static final String CANVASES = "canvases";

    public static final String EFFECTS = "effects";

    public static final String STICKERS = "stickers";

    public static final String SECTION_EFFECTS = "section_effects";

    public static final String TEXTURE_EFFECTS = "texture_effects";

    public static final String AUDIO_TRANSFORM = "audio_transform";

    @MaterialType
    protected String type;

    protected String name;

    public TemplateMaterial(@MaterialType String type, String name) {
        this.type = type;
        this.name = name;
    }

    @MaterialType
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Names all eleven constants, so a new material type needs a constant and an entry here.
     */
    @StringDef({VIDEOS, AUDIOS, FILTERS, VIDEO_ANIMATIONS, TRANSITIONS, EFFECTS, SECTION_EFFECTS, TEXTURE_EFFECTS, STICKERS, AUDIO_TRANSFORM, CANVASES})
    public @interface MaterialType {
    }
}
