// The IM SDK integration point where the host app plugs in its image model loader.
package com.sankuai.xm.integration.imageloader;

public interface IImageModelLoader {
}
