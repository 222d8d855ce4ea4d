/*
 * Integer size codes 0 to 3, each equal to the digit in its name.
 */
package com.vellerel.print.service.data;

public interface HzSize {
    int SIZE_0 = 0;
    int SIZE_1 = 1;
    int SIZE_2 = 2;
    int SIZE_3 = 3;
}
