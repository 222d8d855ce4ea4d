/*
 * Handles "arcTo" with the same steps as PathArc. The first three values are a centre and radius,
 * the next two are start and end angles in radians, and a non-zero sixth value makes the sweep
 * counter-clockwise. The sweep is computed in degrees and drawn on the circle's bounding square.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;
import android.graphics.RectF;

import com.meituan.msi.util.DisplayUtil;

public class PathArcTo implements IPathRender {
    protected static final String NAME = "arcTo";

    @Override
    public boolean render(Path path, double[] data) {
        if (path == null) {
            return false;
        }
        // Without at least five values the path stays unchanged and false is returned.
        if (data == null || data.length < 5) {
            return false;
        }

        float cpx = DisplayUtil.getDoublePx(data, 0);
        float cpy = DisplayUtil.getDoublePx(data, 1);
        float r = DisplayUtil.getDoublePx(data, 2);
        // The bounding oval is the square around the centre: (100,40) with radius 10 gives
        // (90,30)-(110,50).
        float startx = cpx - r;
        float starty = cpy - r;
        float endx = cpx + r;
        float endy = cpy + r;

        float sweep = 0;
        float start = (float) Math.toDegrees(data[3]);
        float over = (float) Math.toDegrees(data[4]);

        // p2 is the degrees per unit of arc length, e.g. r = 50 gives about 1.15; sweeps whose
        // remainder stays within it count as negligible.
        float p2 = (float) (360.0 / (2 * Math.PI * r));

        // 如果传递了 5 个参数以上
        if (data.length > 5 && data[5] != 0) {
            if (start - over >= 360) {
                sweep = -360;
            } else {

                // Both angles are normalized into [0, 360) first. Start -90 (270) and end 0,
                // counter-clockwise, gives 0 - 270 = -270.
                float over1 = over % 360;
                float start1 = start % 360;

                if (start1 < 0) {
                    start1 = start1 + 360;
                }
                if (over1 < 0) {
                    over1 = over1 + 360;
                }
                if (over1 >= start1) {
                    sweep = over1 - start1 - 360;
                } else {
                    sweep = over1 - start1;
                }
            }
        } else {
            if (over - start >= 360) {
                sweep = 360;
            } else {

                // Clockwise with start 0 and end -90: over1 becomes 270, so the sweep is 270.
                float over1 = over % 360;
                float start1 = start % 360;

                if (start1 < 0) {
                    start1 = start1 + 360;
                }
                if (over1 < 0) {
                    over1 = over1 + 360;
                }
                if (over1 < start1) {
                    over1 += 360;
                }
                sweep = over1 - start1;
            }
        }

        // Sweeps whose remainder modulo 360 is near zero, including exact full turns, also get
        // addArc, which draws the arc as its own contour.
        if (sweep % 360 > p2 || sweep % 360 < -p2) {
            path.arcTo(new RectF(startx, starty, endx, endy), start, sweep, false);
        } else {
            path.arcTo(new RectF(startx, starty, endx, endy), start, sweep, false);
            path.addArc(new RectF(startx, starty, endx, endy), start, sweep);
        }

        return true;
    }

    @Override
    public String getMethod() {
        return NAME;
    }
}
