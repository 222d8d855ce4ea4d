/*
 * Integer codes 0 to 3 for levels named L, M, Q and H.
 */
package com.vellerel.print.service.data;

public interface ECLevel {
    int LEVEL_L = 0;
    int LEVEL_M = 1;
    int LEVEL_Q = 2;
    int LEVEL_H = 3;
}
