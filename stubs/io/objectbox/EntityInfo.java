// Stand-in for ObjectBox (io.objectbox): an entity's description, implemented by the generated X_ classes.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {

    String getEntityName();

    /**
     * The name the store keeps the entity's rows under.
     */
    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    /**
     * All properties, the id among them; each names the Java field it is read from and written to.
     */
    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
