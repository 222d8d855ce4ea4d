package com.dianping.shield.component.widgets.container;

/**
 * A way the page container's list behaves (e.g. pull to zoom): it sets its listeners on the
 * container it is made for.
 */
public abstract class ContainerBaseMode {

    private final CommonPageContainer pageContainer;

    public ContainerBaseMode(CommonPageContainer pageContainer) {
        this.pageContainer = pageContainer;
    }

    public CommonPageContainer getPageContainer() {
        return pageContainer;
    }

    public abstract void initListeners();
}
