/*
 * Models a decelerating fling along one axis. start derives a duration and a signed distance from
 * an initial velocity through logarithmic formulas, and getCurrentVelocity then reads a
 * precomputed position curve at the elapsed fraction of that duration. The static tables are built
 * once per class load, while each instance keeps the start time, duration and distance until reset
 * clears them. start must run before getCurrentVelocity or getElapsedTime give meaningful values,
 * and only reset sets finished to true.
 */
package com.dianping.shield.components.scrolltab;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

public class FlingHelper {
    private static final float INERTIA = 0.35f;
    private static final float START_TENSION = 0.5f;
    private static final float END_TENSION = 1.0f;
    private static final float P1 = 0.175F;
    private static final float P2 = 0.35000002F;
    private static final int NUM_SPLINE_STEPS = 100;
    private static float DECELERATION_RATE = (float) (Math.log(0.78D) / Math.log(0.9D));
    private static final float[] SPLINE_POSITION = new float[101];
    private static final float[] SPLINE_TIME = new float[101];
    private long startTime;
    private boolean finished;
    private int duration;
    private int totalDistance;
    private float flingDistanceScale;
    private float startVelocity;
    private float friction = ViewConfiguration.getScrollFriction();
    private boolean running;
    private final float physicalCoeff;
    private float deceleration;

    // Precomputes the spline position and time tables by bisection.
    static {
        // x_min and y_min are declared outside the loop, so each bisection begins from the
        // previous sample's root; because alpha only grows with i, that root still serves as the
        // lower bound.
        float x_min = 0.0F;
        float y_min = 0.0F;
        for (int i = 0; i < 100; i++) {
            float alpha = (float) i / 100.0f;
            float x_max = 1.0f;
            float x;
            float tx;
            float coef;
            while (true) {
                // Bisects for the x at which the P1/P2 cubic equals alpha, stopping within 1e-5,
                // then feeds that x into the START_TENSION cubic, so SPLINE_POSITION[i] maps the
                // time fraction i/100 to a distance fraction.
                x = (x_max - x_min) / 2.0f + x_min;
                coef = 1.0f - x;
                tx = x * 3.0F * coef;
                float xx = x * x;
                float dx = xx * x;
                float d = tx * (coef * P1 + x * P2) + dx;
                if (Math.abs(d - alpha) < 1.0E-5D) {
                    break;
                }
                if (d > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }
            SPLINE_POSITION[i] = tx * (coef * START_TENSION + x) + x * x * x;
            float y_max = 1.0f;
            float y;
            // The second search swaps the roles: it solves the START_TENSION cubic for alpha and
            // evaluates the P1/P2 cubic at the root to fill SPLINE_TIME.
            while (true) {
                y = (y_max - y_min) / 2.0f + y_min;
                coef = 1.0f - y;
                tx = y * 3.0F * coef;
                float yy = y * y;
                float dy = yy * y;
                float d = tx * (coef * START_TENSION + y) + dy;
                if (Math.abs(d - alpha) < 1.0E-5D) {
                    break;
                }
                if (d > alpha) {
                    y_max = y;
                } else {
                    y_min = y;
                }
            }
            SPLINE_TIME[i] = tx * (coef * P1 + y * P2) + y * y * y;
        }
        // Index 100 is pinned to 1 so both curves end exactly at full distance and full time, and
        // getCurrentVelocity can read index+1 up to 100.
        SPLINE_TIME[100] = SPLINE_POSITION[100] = 1.0F;
    }

    public FlingHelper(Context context) {
        // Density times 160 is the display's nominal dots per inch, so every constant derived
        // through toPhysicalVelocity scales with the screen.
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        this.deceleration = this.toPhysicalVelocity(ViewConfiguration.getScrollFriction());
        this.flingDistanceScale = this.toPhysicalVelocity(0.84f);
    }

    public void reset() {
        this.finished = true;
        this.running = false;
        this.startVelocity = 0.0f;
        this.duration = 0;
        this.totalDistance = 0;
        this.startTime = 0;
    }

    public float getCurrentVelocity() {
        if (this.finished) {
            return 0;
        }
        // Maps elapsed time to a table index. With a duration of 500 ms and 250 ms elapsed, index
        // is 50, and the slope between entries 50 and 51 divided by the 0.01 step gives the
        // normalized speed. Once index reaches 100, velocity stays 0.
        int index = (int) ((float) getElapsedTime() / this.duration * 100.0f);
        float velocity = 0.0f;
        if (index < 100 && index >= 0) {
            float lastTime = (float) index / 100.0f;
            float currentTime = (float) (index + 1) / 100.0f;
            float lastPos = FlingHelper.SPLINE_POSITION[index];
            velocity = (FlingHelper.SPLINE_POSITION[index + 1] - lastPos) / (currentTime - lastTime);
        }
        // Scales the normalized slope by distance per millisecond, then by 1000, giving units per
        // second that carry the sign of totalDistance.
        return velocity * this.totalDistance / this.duration * 1000.0f;
    }

    public double getSplineFlingDistance(float velocity) {
        double l = this.getSplineDeceleration(velocity);
        double decelMinusOne = FlingHelper.DECELERATION_RATE - 1.0D;
        // Distance is a power of speed: l is the log term and the exponent
        // DECELERATION_RATE/(DECELERATION_RATE-1) is positive because DECELERATION_RATE is about
        // 2.36. A zero velocity makes l negative infinity and the distance 0.
        return this.friction * this.flingDistanceScale * Math.exp(FlingHelper.DECELERATION_RATE / decelMinusOne * l);
    }

    public int getSplineFlingDuration(float velocity) {
        double l = this.getSplineDeceleration(velocity);
        double decelMinusOne = FlingHelper.DECELERATION_RATE - 1.0D;
        // Duration in milliseconds is 1000*exp(l/(DECELERATION_RATE-1)), which also rises with
        // speed, is truncated to int and becomes 0 for a zero velocity.
        return (int) (1000.0D * Math.exp(l / decelMinusOne));
    }

    public void start(float velX) {
        this.finished = false;
        this.running = true;
        this.startVelocity = velX;
        this.duration = getSplineFlingDuration(velX);
        // The spline distance is unsigned, so signum restores the fling direction; the int cast
        // truncates toward zero.
        this.totalDistance = (int) (getSplineFlingDistance(velX) * Math.signum(velX));
        // Uses the animation clock, the same clock getElapsedTime reads, so elapsed time is
        // measured consistently.
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    private float toPhysicalVelocity(float velocity) {
        return velocity * (this.physicalCoeff * 386.0878F);
    }

    public int getTotalDistance() {
        return this.totalDistance;
    }

    public double getSplineDeceleration(float velocity) {
        // The log term shared by distance and duration; friction and flingDistanceScale are fixed
        // at construction, so the result depends only on the absolute velocity.
        return Math.log(INERTIA * Math.abs(velocity) / (friction * flingDistanceScale));
    }

    public float getStartVelocity() {
        return startVelocity;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isRunning() {
        return running;
    }

    public int getElapsedTime() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    enum FlingHelperState {
        STARTED, FINISHED, READY
    }
}
