// Stand-in for ObjectBox (io.objectbox): a query condition on an entity's stored values; conditions combine with and().
package io.objectbox.query;

import io.objectbox.annotation.apihint.Internal;

import java.util.Map;

public abstract class QueryCondition<T> {

    /**
     * @return a condition that matches where both this and {@code queryCondition} match
     */
    public QueryCondition<T> and(final QueryCondition<T> queryCondition) {
        final QueryCondition<T> self = this;
        return new QueryCondition<T>() {
            @Override
            public boolean matches(long id, Map<Integer, Object> values) {
                return self.matches(id, values) && queryCondition.matches(id, values);
            }
        };
    }

    /**
     * @param id     the object's id
     * @param values the object's stored values by property id (null values are absent)
     */
    @Internal
    public abstract boolean matches(long id, Map<Integer, Object> values);
}
