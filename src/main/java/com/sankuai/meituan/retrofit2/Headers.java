/*
 * Holds an ordered list of Header name/value pairs and looks them up by name, ignoring case.
 * Instances come from fromList, which copies the given list, from fromMap, which trims and checks
 * each entry, or from a Builder. The Builder accepts only printable ASCII (0x20 to 0x7E) in names
 * and values and can add, replace, remove or parse lines. newBuilder copies the current entries
 * into a new Builder, so edits there leave this instance unchanged. Lookups scan the list in
 * order: get returns the first match and values returns every match.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Headers {
    private List<Header> headers;

    public static Headers fromList(List<Header> headerList) {
        if (headerList == null) {
            throw new NullPointerException("headerList == null");
        }

        // The given list is copied, so later changes to the caller's list do not reach this
        // instance.
        List<Header> newHeaders = new ArrayList(headerList.size());
        newHeaders.addAll(headerList);

        return new Headers(newHeaders);
    }


    public static Headers fromMap(Map<String, String> headerMap) {
        if (headerMap == null) {
            throw new NullPointerException("headers == null");
        }

        List<Header> newHeaders = new ArrayList(headerMap.size());

        // The entry is a raw Map.Entry, so the key and value are cast to String below.
        for (Map.Entry headerEntry : headerMap.entrySet()) {
            if (headerEntry.getKey() == null || headerEntry.getValue() == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }

            String name = ((String) headerEntry.getKey()).trim();
            String value = ((String) headerEntry.getValue()).trim();

            // indexOf(0) looks for a NUL char. The name is checked after trimming, so " X-Id "
            // becomes "X-Id", while a name of only spaces becomes empty and is rejected.
            if (name.length() == 0 || name.indexOf(0) != -1 || value.indexOf(0) != -1) {
                throw new IllegalArgumentException("Unexpected header: " + name + ": " + value);
            }

            newHeaders.add(new Header(name, value));
        }

        return new Headers(newHeaders);
    }


    /**
     * Returns the value of the first header whose name matches, ignoring case, or null if none
     * does. A null key throws NullPointerException.
     */
    public String get(String key) {
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            Header header = headers.get(i);
            if (key.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    public Builder newBuilder() {
        Builder result = new Builder();
        result.headers.addAll(headers);
        return result;
    }

    /**
     * Returns all values corresponding to the specified field, or an empty list.
     */
    public List<String> values(String key) {
        // The list is created only on the first match, so a key with no match returns the shared
        // empty list and allocates nothing.
        List<String> result = null;
        for (Header header : headers) {
            if (key.equalsIgnoreCase(header.getName())) {
                if (result == null) {
                    result = new ArrayList(2);
                }

                result.add(header.getValue());
            }
        }
        return result != null ? Collections.unmodifiableList(result) : Collections.<String>emptyList();
    }

    private Headers(Builder builder) {
        // The built instance uses the builder's own list, not a copy, so any later call on that
        // Builder also changes this Headers.
        this.headers = builder.headers;
        if (headers == null) {
            headers = new ArrayList<>();
        }
    }

    private Headers(List<Header> newHeaders) {
        this.headers = newHeaders;
        if (headers == null) {
            headers = new ArrayList<>();
        }
    }

    /**
     * Returns the list of headers.
     */
    public List<Header> getHeaders() {
        // Returns the backing list itself, so changes made by a caller change this instance.
        return headers;
    }

    public static final class Builder {
        private final List<Header> headers = new ArrayList<>(20);

        private void checkNameAndValue(String name, String value) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            if (name.isEmpty()) {
                throw new IllegalArgumentException("name is empty");
            }
            for (int i = 0, length = name.length(); i < length; i++) {
                char c = name.charAt(i);
                // Only chars 0x20 to 0x7E pass. A tab in "a\tb" fails at index 1 and is reported
                // as 0x09.
                if (c <= '\u001f' || c >= '\u007f') {
                    throw new IllegalArgumentException(
                            CharacterUtil.format("Unexpected char %#04x at %d in header name: %s", (int) c, i, name));
                }
            }
            if (value == null) {
                throw new NullPointerException("value == null");
            }
            for (int i = 0, length = value.length(); i < length; i++) {
                char c = value.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    throw new IllegalArgumentException(
                            CharacterUtil.format("Unexpected char %#04x at %d in %s value: %s", (int) c, i, name, value));
                }
            }
        }

        /**
         * Add a header with the specified name and value. Does validation of header names and values.
         */
        public Builder add(String name, String value) {
            checkNameAndValue(name, value);
            // Checks run before trimming, and control chars are already rejected, so trim here
            // only strips leading and trailing spaces.
            headers.add(new Header(name, value.trim()));
            return this;
        }


        /**
         * 添加一批header
         */
        public Builder addAll(List<Header> list) {
            if (list == null) {
                throw new NullPointerException("headers == null");
            }

            // Unlike add and set, entries added here are not checked.
            headers.addAll(list);
            return this;
        }


        /**
         * Add a header line of the form "name:value".
         */
        public Builder addLine(String line) {
            // The search starts at index 1, so a leading colon belongs to the name. For ":path:/a"
            // the colon at index 5 splits it into name ":path" and value "/a".
            int index = line.indexOf(":", 1);
            if (index != -1) {
                return add(line.substring(0, index), line.substring(index + 1));
            } else if (line.startsWith(":")) {
                // Both this branch and the next pass an empty name, which add's check rejects with
                // IllegalArgumentException. For example, ":x" ends here because indexOf finds no
                // colon after index 0.
                return add("", line.substring(1)); // Empty header name.
            } else {
                return add("", line); // No header name.
            }
        }

        /**
         * Remove all headers with the specified name.
         */
        public Builder removeAll(String name) {
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Header> i = headers.iterator(); i.hasNext(); ) {
                if (i.next().getName().equalsIgnoreCase(name)) {
                    i.remove();
                }
            }
            return this;
        }

        /**
         * Set a field with the specified value.  If the field is not found, it is added.  If the field is
         * found, the existing values are replaced.
         */
        public Builder set(String name, String value) {
            checkNameAndValue(name, value);
            // Old entries are removed before the new one is added, so exactly one entry with this
            // name remains, placed at the end of the list.
            removeAll(name);
            headers.add(new Header(name, value.trim()));
            return this;
        }

        public Headers build() {
            return new Headers(this);
        }
    }
}
