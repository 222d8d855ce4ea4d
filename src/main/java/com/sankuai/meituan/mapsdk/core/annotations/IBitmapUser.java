package com.sankuai.meituan.mapsdk.core.annotations;

import java.util.Collection;

/**
 * A user of the map's images (a source): its id, and the images it holds a reference to.
 */
public interface IBitmapUser {
    String getId();

    void refImages(Collection<String> imageIds);
}
