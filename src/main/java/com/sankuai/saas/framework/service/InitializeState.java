/*
 * Integer task states, from IDLE through FINISHED, compared with AuroraTask.getState() in
 * ABundleService.
 */
package com.sankuai.saas.framework.service;

public @interface InitializeState {
    int IDLE = 0;
    int START = 1;
    int RUNNING = 2;
    int FINISHED = 3;
}
