/*
 * Integer codes for left, centre and right alignment, numbered 0 to 2.
 */
package com.vellerel.print.service.data;

/**
 * @description: 对齐方式
 */
public interface Align {
    int LEFT = 0;
    int CENTER = 1;
    int RIGHT = 2;
}
