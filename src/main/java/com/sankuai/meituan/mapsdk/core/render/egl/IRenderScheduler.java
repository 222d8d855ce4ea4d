/*
 * Accepts Runnable tasks for the implementation to schedule and run.
 */
package com.sankuai.meituan.mapsdk.core.render.egl;

public interface IRenderScheduler
{
    void schedule( Runnable task );
}
