// Stand-in for the web container's adapter to the app: the link that opens a web page in the app.
package com.sankuai.titans.protocol.services;

public interface IContainerAdapter {

    /** The app's link to its web container, e.g. {@code scheme://knb}. */
    String getAppScheme();

    /** The query that carries the page's address on that link. */
    String getSchemeQuery();
}
