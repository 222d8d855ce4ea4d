/*
 * Appends a circular arc for the "arc" command. The data holds centre x, y, radius, and start and
 * end angles in radians; an optional sixth value, when non-zero, selects counter-clockwise
 * drawing. The angles are converted to degrees and reduced to a signed sweep. The arc is then
 * added using the circle's bounding square as the oval.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;
import android.graphics.RectF;

import com.meituan.msi.util.DisplayUtil;

public class PathArc implements IPathRender {
    protected static final String NAME = "arc";

    @Override
    public boolean render(Path path, double[] data) {
        if (path == null) {
            return false;
        }
        // Five values are required; the direction flag is optional and defaults to clockwise.
        if (data == null || data.length < 5) {
            return false;
        }

        float x = DisplayUtil.getDoublePx(data, 0);
        float y = DisplayUtil.getDoublePx(data, 1);
        float r = DisplayUtil.getDoublePx(data, 2);
        // The oval is the circle's bounding square. Centre (50,50) with radius 20 gives
        // (30,30)-(70,70).
        float startx = x - r;
        float starty = y - r;
        float endx = x + r;
        float endy = y + r;

        float sweep = 0;
        float start = (float) Math.toDegrees(data[3]);
        float over = (float) Math.toDegrees(data[4]);

        // p2 is the angle, in degrees, covered by one unit of arc length at this radius. For r =
        // 20 that is 360 / 125.66, about 2.86.
        float p2 = (float) (360.0 / (2 * Math.PI * r));

        // 如果传递了 5 个参数以上
        if (data.length >= 6 && data[5] != 0) {
            // Counter-clockwise: if start exceeds end by a full turn or more, a full negative
            // circle is drawn.
            if (start - over >= 360) {
                sweep = -360;
            } else {

                // Java % keeps the sign, so negative remainders are raised into [0, 360). Start 30
                // and end 90 gives 90 - 30 - 360 = -300; start 90 and end 30 gives -60.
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
            // Clockwise: a span of a full turn or more draws a whole circle. Otherwise end is
            // lifted past start, e.g. start 300 and end 30 gives 390 - 300 = 90.
            if (over - start >= 360) {
                sweep = 360;
            } else {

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

        // If the sweep's remainder modulo 360 is larger than p2 either way, arcTo joins the
        // current point to the arc start with a line. Full turns (360 % 360 = 0) and tiny sweeps
        // take the else branch, which also adds the same arc as a separate contour.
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
