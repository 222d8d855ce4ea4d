// Stand-in for ObjectBox (io.objectbox): a built query on one box: find, findUnique, count and remove the matching objects.
package io.objectbox.query;

import androidx.annotation.Nullable;

import io.objectbox.Box;
import io.objectbox.exception.NonUniqueResultException;

import java.io.Closeable;
import java.util.List;

/**
 * Runs against the store's state at each call, so one query can be run again.
 */
public class Query<T> implements Closeable {

    private final Box<T> box;
    private final QueryCondition<T> condition;
    private volatile boolean closed;

    Query(Box<T> box, @Nullable QueryCondition<T> condition) {
        this.box = box;
        this.condition = condition;
    }

    /**
     * @return the matching objects, by id
     */
    public List<T> find() {
        checkOpen();
        return box.internalFind(condition);
    }

    /**
     * @return the one matching object, or null when none matches
     * @throws NonUniqueResultException when more than one matches
     */
    @Nullable
    public T findUnique() {
        List<T> found = find();
        if (found.size() > 1) {
            throw new NonUniqueResultException("the query has " + found.size() + " results, not one");
        }
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        checkOpen();
        return box.internalCount(condition);
    }

    /**
     * Removes the matching objects in one transaction.
     *
     * @return how many were removed
     */
    public long remove() {
        checkOpen();
        return box.internalRemove(condition);
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("the query is closed");
        }
    }
}
