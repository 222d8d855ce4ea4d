// Stand-in for ObjectBox (io.objectbox): one property of an entity (Java field name, type, model id), as the generated X_ classes declare them; builds query conditions.
package io.objectbox;

import io.objectbox.query.PropertyQueryCondition;

public class Property<ENTITY> {

    public final EntityInfo<ENTITY> entity;
    /** Position in the entity's getAllProperties(). */
    public final int ordinal;
    /** The property's id in the model; stored values are kept under it. */
    public final int id;
    /** The Java field's type; stored values are read back as this type. */
    public final Class<?> type;
    /** The Java field's name. */
    public final String name;
    public final boolean isId;
    public final String dbName;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId,
                    String dbName) {
        this.entity = entity;
        this.ordinal = ordinal;
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
        this.dbName = dbName;
    }

    /**
     * Matches objects whose value of this (string) property equals {@code value}, case-sensitive.
     */
    public PropertyQueryCondition<ENTITY> equal(String value) {
        return new PropertyQueryCondition<>(this, PropertyQueryCondition.Operation.EQUAL, value);
    }

    /**
     * Matches objects whose value of this (integer or boolean) property equals {@code value}.
     */
    public PropertyQueryCondition<ENTITY> equal(long value) {
        return new PropertyQueryCondition<>(this, PropertyQueryCondition.Operation.EQUAL, value);
    }

    @Override
    public String toString() {
        return "Property \"" + name + "\" (id " + id + ")";
    }
}
