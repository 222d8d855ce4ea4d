package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

/**
 * Appends one command to the path. It returns false, with the path unchanged, when the path is
 * null or the data is too short.
 */
public interface IPathRender {
    /**
     * 绘制路径
     *
     * @param path 路径
     * @param data 方法参数
     * @return true 绘制成功，false 绘制失败
     */
    boolean render(Path path, double[] data);

    /**
     * @return 方法名称
     */
    String getMethod();
}
