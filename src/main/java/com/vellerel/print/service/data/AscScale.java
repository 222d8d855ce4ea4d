/*
 * Integer scale codes, each equal to the digit in its own name.
 */
package com.vellerel.print.service.data;

public interface AscScale {
    int SCALE_0 = 0;
    int SCALE_1 = 1;
    int SCALE_2 = 2;
    int SCALE_3 = 3;
    int SCALE_5 = 5;
    int SCALE_6 = 6;
    int SCALE_7 = 7;
    int SCALE_8 = 8;
    int SCALE_9 = 9;
}
