package com.sankuai.xm.imui.common.view.shape;

/**
 * A layout that draws its children inside a shape.
 */
public interface ShapeLayout {

    AbsShape getShape();

    void setShape(AbsShape shape);
}
