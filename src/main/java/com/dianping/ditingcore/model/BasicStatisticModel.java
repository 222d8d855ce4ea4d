package com.dianping.ditingcore.model;

/**
 * Basic model to bind user action (click / expose)
 */
public abstract class BasicStatisticModel {

    public abstract String getPageName();

    /**
     * A null key means the bound view is dropped from tracking and never reported as exposed.
     */
    public abstract String getExposeKey();

    public abstract Adapter getAdapter();

    /**
     * Report adapter for the bound model
     */
    public static abstract class Adapter {

        public abstract void onClick(BasicStatisticModel bindModel);

        public abstract void onExpose(BasicStatisticModel bindModel);

    }

}
