/*
 * Receives the three axis values of each sensor event that EBarMoveDetector forwards.
 */
package com.sankuai.saas.foundation.ebar.decode;

public interface MoveEventListener {

    void onChangeSensor(float ax, float ay, float az);

}
