// The app's ObjectBox query helper: unique lookups that name the record when more than one matches.
package com.sankuai.saas.common.util.db;

import androidx.annotation.Nullable;

import io.objectbox.exception.NonUniqueResultException;
import io.objectbox.query.Query;

public final class ObjectBoxUtils {

    private ObjectBoxUtils() {
    }

    /**
     * @return the only match, or null when nothing matches
     * @throws IllegalStateException with the given message when more than one record matches
     */
    @Nullable
    public static <T> T findUnique(Query<T> query, String nonUniqueMessage) {
        try {
            return query.findUnique();
        } catch (NonUniqueResultException e) {
            throw new IllegalStateException(nonUniqueMessage, e);
        } finally {
            query.close();
        }
    }
}
