package com.sankuai.saas.foundation.appevent.message;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

/**
 *通知KillApp
 */
@WorkerThread
@Keep
public class KillAppMsg {}
