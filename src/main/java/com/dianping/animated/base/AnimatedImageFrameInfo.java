package com.dianping.animated.base;

/**
 * Where one frame of an animated image sits on the canvas, and how it is blended onto the
 * canvas and disposed of before the next frame.
 */
public class AnimatedImageFrameInfo {

    public enum BlendOperation {
        /** The frame is alpha-blended onto what the canvas already shows. */
        BLEND_WITH_PREVIOUS,
        /** The frame replaces the pixels of its rectangle. */
        NO_BLEND
    }

    public enum DisposalMethod {
        /** The frame's pixels stay when the next frame is drawn. */
        DISPOSE_DO_NOT,
        /** The frame's rectangle is cleared to the background before the next frame. */
        DISPOSE_TO_BACKGROUND
    }

    public final int xOffset;
    public final int yOffset;
    public final int width;
    public final int height;
    public final BlendOperation blendOperation;
    public final DisposalMethod disposalMethod;

    public AnimatedImageFrameInfo(int xOffset, int yOffset, int width, int height,
                                  BlendOperation blendOperation, DisposalMethod disposalMethod) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
        this.blendOperation = blendOperation;
        this.disposalMethod = disposalMethod;
    }
}
