/*
 * Immutable key made of a type, a name and an optional tag. Its equality compares values, and its
 * hash is computed lazily and cached, so it can serve as a hash-map key.
 */
package com.meituan.android.mmpaas;

public final class ResourceId {

    public final Class<?> type;
    public final String name;
    public final String tag;
    /**
     * -1 means the hash is not computed yet. A real hash that happens to equal -1 is simply
     * recomputed on every call.
     */
    private int cachedHash = -1;

    public ResourceId(Class<?> type, String name, String tag) {
        this.type = type;
        this.name = name;
        this.tag = tag;
    }

    private boolean equalStrings(String a, String b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length() != b.length()) return false;

        return a.equals(b);
    }

    @Override
    public boolean equals(Object v) {
        if (v == this) {
            return true;
        }
        if (!(v instanceof ResourceId)) {
            return false;
        }

        ResourceId other = (ResourceId) v;

        // tag goes through equalStrings, which accepts null on either side. type and name are
        // dereferenced directly.
        return type.equals(other.type) && name.equals(other.name) && equalStrings(tag, other.tag);
    }

    @Override
    public int hashCode() {
        int h = cachedHash;
        if (h != -1) return h;

        // h starts at -1 rather than 0, so when all three fields are null the hash is -1*31*31*31
        // = -29791.
        for (Object v : new Object[]{type, name, tag}) {
            h = h * 31 + (v != null ? v.hashCode() : 0);
        }

        return cachedHash = h;
    }

    @Override
    public String toString() {
        return type + "@" + name + "@" + tag;
    }
}
