// Stand-in for the data SDK's repackaged Apache HTTP core: a plain name/value pair.
package com.dianping.apache.http.message;

import com.dianping.apache.http.NameValuePair;

/**
 * This class is neither Cloneable nor Serializable, unlike Apache's BasicNameValuePair, which
 * implements both.
 */
public class BasicNameValuePair implements NameValuePair {

    private final String name;

    private final String value;

    public BasicNameValuePair(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NameValuePair)) {
            return false;
        }
        NameValuePair that = (NameValuePair) o;
        return name.equals(that.getName()) && (value == null ? that.getValue() == null : value.equals(that.getValue()));
    }

    @Override
    public int hashCode() {
        return 37 * name.hashCode() + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return value == null ? name : name + "=" + value;
    }
}
