// Stand-in for the data SDK's repackaged Apache HTTP core: a header or form field as a name and its value.
package com.dianping.apache.http;

public interface NameValuePair {

    String getName();

    String getValue();
}
