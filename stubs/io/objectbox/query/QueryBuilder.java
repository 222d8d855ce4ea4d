// Stand-in for ObjectBox (io.objectbox): builds a Query from the conditions given (all must match).
package io.objectbox.query;

import androidx.annotation.Nullable;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;

public class QueryBuilder<T> {

    private final Box<T> box;
    private QueryCondition<T> condition;

    @Internal
    public QueryBuilder(Box<T> box, @Nullable QueryCondition<T> condition) {
        this.box = box;
        this.condition = condition;
    }

    /**
     * Adds: the (integer) property's value is less than {@code value}.
     */
    public QueryBuilder<T> less(Property<T> property, long value) {
        QueryCondition<T> less = new PropertyQueryCondition<>(property, PropertyQueryCondition.Operation.LESS, value);
        condition = condition == null ? less : condition.and(less);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, condition);
    }
}
