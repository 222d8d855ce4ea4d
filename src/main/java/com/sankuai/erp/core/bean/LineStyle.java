/*
 * Maps line style names to pattern arrays that scale with line width; each constant carries its
 * own DashedCreator and getDashedArray delegates to it.
 */
package com.sankuai.erp.core.bean;

public enum LineStyle {
    SOLID("solid", new DashedCreator() {
        // Built once and returned on every call, so callers must not modify it.
        private final float[] dashedArray = {1, 0};

        @Override
        public float[] createDashedArray(int lineWidth) {
            return dashedArray;
        }
    }),
    DASHED("dashed", new DashedCreator() {
        @Override
        public float[] createDashedArray(int lineWidth) {
            // For lineWidth 2 this yields {10, 4}; a fresh array is built per call.
            return new float[]{8 + lineWidth, 2 + lineWidth};
        }
    }),
    DOTTED("dotted", new DashedCreator() {
        @Override
        public float[] createDashedArray(int lineWidth) {
            // For lineWidth 2 this yields {3, 6}.
            return new float[]{1 + lineWidth, 4 + lineWidth};
        }
    });

    private final String name;
    private final DashedCreator creator;

    private LineStyle(String name, DashedCreator creator) {
        this.name = name;
        this.creator = creator;
    }

    public static LineStyle fromName(String name) {
        // Exact, case-sensitive match; null, "SOLID" or any other text gives SOLID.
        return DASHED.name.equals(name) ? DASHED : (DOTTED.name.equals(name) ? DOTTED : SOLID);
    }

    public float[] getDashedArray(int lineWidth) {
        return this.creator.createDashedArray(lineWidth);
    }

    private interface DashedCreator {
        float[] createDashedArray(int lineWidth);
    }
}
