// Stand-in for ObjectBox (io.objectbox): a condition on one property's value (equal, less), made by Property and QueryBuilder.
package io.objectbox.query;

import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;

import java.util.Map;

public class PropertyQueryCondition<T> extends QueryCondition<T> {

    @Internal
    public enum Operation {
        EQUAL,
        LESS
    }

    private final Property<T> property;
    private final Operation operation;
    private final Object value;

    /**
     * @param value a String, or a Long for integer and boolean properties (true is 1)
     */
    @Internal
    public PropertyQueryCondition(Property<T> property, Operation operation, Object value) {
        this.property = property;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public boolean matches(long id, Map<Integer, Object> values) {
        Object stored = property.isId ? (Object) id : values.get(property.id);
        if (stored == null) {
            // an unset (null) value matches no comparison
            return false;
        }
        if (value instanceof String) {
            return operation == Operation.EQUAL && value.equals(stored);
        }
        long expected = (Long) value;
        long actual;
        if (stored instanceof Boolean) {
            actual = (Boolean) stored ? 1 : 0;
        } else if (stored instanceof Number) {
            actual = ((Number) stored).longValue();
        } else {
            return false;
        }
        switch (operation) {
            case EQUAL:
                return actual == expected;
            case LESS:
                return actual < expected;
            default:
                return false;
        }
    }
}
