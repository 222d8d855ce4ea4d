package com.meituan.android.mrn.config;

import android.app.Application;

/**
 * Extra start-up work of MRN, run with the application.
 */
public interface IMRNExtraInit {

    void init(Application application);
}
