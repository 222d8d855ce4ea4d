// Stand-in for ObjectBox (io.objectbox): reads an entity's id; generated X_ classes implement it.
package io.objectbox.internal;

public interface IdGetter<T> {

    /**
     * @return the object's id, 0 when it has not been stored yet
     */
    long getId(T entity);
}
