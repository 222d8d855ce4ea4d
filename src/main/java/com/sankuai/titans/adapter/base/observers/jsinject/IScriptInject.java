package com.sankuai.titans.adapter.base.observers.jsinject;

/**
 * A page that globally configured scripts are injected into.
 */
public interface IScriptInject {

    /** Runs a {@code javascript:} url in the page. */
    void loadJs(String javascriptUrl);
}
