package com.landicorp.android.eptapi.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler that a listener's callbacks are posted to.
 */
public class PausableHandler extends Handler {

	public PausableHandler(Looper looper) {
		super(looper);
	}
}
