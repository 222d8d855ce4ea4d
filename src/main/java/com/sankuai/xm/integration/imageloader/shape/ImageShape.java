// The IM SDK image loader's shape option (how a loaded image is clipped).
package com.sankuai.xm.integration.imageloader.shape;

public class ImageShape {
}
