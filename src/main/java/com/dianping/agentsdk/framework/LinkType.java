package com.dianping.agentsdk.framework;

/**
 * How a section joins its neighbours in the page's list: linked sections run on without a gap,
 * a disabled link keeps them apart. DEFAULT leaves it to the page. LINK_UNSAFE_BETWEEN_GROUP
 * links a section to the next even across an agent group's end.
 */
public class LinkType {

    public enum Next {
        DEFAULT,
        LINK_TO_NEXT,
        DISABLE_LINK_TO_NEXT,
        LINK_UNSAFE_BETWEEN_GROUP
    }

    public enum Previous {
        DEFAULT,
        LINK_TO_PREVIOUS,
        DISABLE_LINK_TO_PREVIOUS
    }
}
