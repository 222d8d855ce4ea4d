/*
 * Integer ids for the "start" and "stop" commands, shared by getCommandsMap and receiveCommand.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Command {
    int START = 0;
    int STOP = 1;
}
