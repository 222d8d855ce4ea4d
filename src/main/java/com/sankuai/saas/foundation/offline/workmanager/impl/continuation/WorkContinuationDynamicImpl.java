/*
 * Builds a node in a graph of work requests that can be enqueued dynamically; each node holds its
 * own work ids and links to parent nodes whose work comes first. A node is made from WorkRequests
 * or bare ids, or by then, which creates a child with this node as its sole parent.
 * rebuildWorkChain walks the parents and, for root nodes, reloads prerequisites from the
 * database's dependency table, marking the recovered parents enqueued. enqueue hands the node to
 * EnqueueDynamicRunnable on the background executor and returns its Operation.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.continuation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.sankuai.saas.foundation.offline.workmanager.OneTimeWorkRequest;
import com.sankuai.saas.foundation.offline.workmanager.Operation;
import com.sankuai.saas.foundation.offline.workmanager.WorkRequest;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkDatabase;
import com.sankuai.saas.foundation.offline.workmanager.impl.WorkManagerImpl;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.DependencyDao;
import com.sankuai.saas.foundation.offline.workmanager.impl.utils.EnqueueDynamicRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkContinuationDynamicImpl extends WorkContinuationDynamic {

    private final WorkManagerImpl mWorkManagerImpl;
    /**
     * 本节点的 WorkId
     */
    private final List<String> mIds;
    /**
     * 对应 {@link #mIds}
     */
    private final List<? extends WorkRequest> mWork;
    /**
     * 前置 WorkContinuationDynamicImpl
     */
    private List<WorkContinuationDynamicImpl> mParents;
    /**
     * 包含所有前置节点在内的全部 workIds
     */
    private final List<String> mAllIds;

    /**
     * Only markEnqueued sets this; enqueue throws while it is true.
     */
    private boolean mEnqueued;

    /**
     * Holds the Operation taken from the runnable in the last enqueue call.
     */
    private Operation mOperation;

    private static final String TAG = WorkContinuationDynamicImpl.class.getSimpleName();

    public WorkContinuationDynamicImpl(WorkManagerImpl workManagerImpl,
            List<? extends WorkRequest> workList) {
        this(workManagerImpl, workList, null, null);
    }

    public WorkContinuationDynamicImpl(WorkManagerImpl workManagerImpl, String[] ids) {
        this(workManagerImpl, null, ids, null);
    }

    /**
     * mAllIds is filled in order: every parent's mAllIds, then the work ids, then the raw ids; a
     * parent with [a] and a child with work [b] give the child mIds [b] and mAllIds [a, b].
     * Repeats are kept, so two parents sharing an ancestor list its id twice.
     */
    public WorkContinuationDynamicImpl(@NonNull WorkManagerImpl workManagerImpl,
            @Nullable List<? extends WorkRequest> work,
            @Nullable String[] ids,
            @Nullable List<WorkContinuationDynamicImpl> parents) {
        mWorkManagerImpl = workManagerImpl;
        mWork = work;
        mParents = parents;
        mIds = new ArrayList<>();
        mAllIds = new ArrayList<>();

        if (parents != null) {
            for(WorkContinuationDynamicImpl parent : parents) {
                mAllIds.addAll(parent.mAllIds);
            }
        }

        // 对应 WorkRequest list
        if (work != null) {
            for (WorkRequest request : work) {
                String id = request.getStringId();
                mIds.add(id);
                mAllIds.add(id);
            }
        }

        if (ids != null) {
            mIds.addAll(Arrays.asList(ids));
            mAllIds.addAll(Arrays.asList(ids));
        }
    }

    /**
     * Collects only the direct parents' own ids, not their ancestors; the set removes duplicates,
     * and a node without parents yields an empty set.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Set<String> prerequisitesFor(WorkContinuationDynamicImpl continuation) {
        Set<String> result = new HashSet<>();

        List<WorkContinuationDynamicImpl> parents = continuation.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationDynamicImpl parent : parents) {
                result.addAll(parent.getIds());
            }
        }

        return result;
    }

    public List<String> getAllIds() {
        return mAllIds;
    }

    @NonNull
    public List<String> getIds() {
        return mIds;
    }

    public List<WorkContinuationDynamicImpl> getParents() {
        return mParents;
    }

    @NonNull
    public List<? extends WorkRequest> getWork() {
        return mWork;
    }

    @NonNull
    public WorkManagerImpl getWorkManagerImpl() {
        return mWorkManagerImpl;
    }

    public boolean isEnqueued() {
        return mEnqueued;
    }

    public void rebuildWorkChain() {
        // Seeds the path with this node's ids, so a stored dependency leading back to them is
        // reported as a cycle.
        rebuildWorkChainInternal(new HashSet<>(mIds));
    }

    private void rebuildWorkChainInternal(Set<String> visitingIds) {
        if (mParents != null) {
            for (WorkContinuationDynamicImpl parent : mParents) {
                // Each parent gets its own copy of the path, so sibling branches do not see each
                // other's ids.
                parent.rebuildWorkChainInternal(new HashSet<>(visitingIds));
            }
        }

        // 根节点：从数据库中的依赖关系恢复前置节点
        if ((mParents == null || mParents.isEmpty()) && !mIds.isEmpty()) {
            WorkDatabase database = mWorkManagerImpl.getWorkDatabase();
            DependencyDao dao = database.dependencyDao();
            // Extends the path with this node's ids for the recursive calls on the recovered
            // parents.
            Set<String> visitingIds2 = new HashSet<>(visitingIds);
            visitingIds2.addAll(mIds);

            for (String id : mIds) {
                // A missing work spec is an error only for nodes built from bare ids, where mWork
                // is null.
                if (database.workSpecDao().getWorkSpec(id) == null && mWork == null) {
                    throw new IllegalStateException(String.format("%s doesn't exist ", id));
                }

                // Each id with stored prerequisites gets its own parent node; if a root holds a
                // and b and only a depends on x, it gains one parent holding x.
                List<String> children = dao.getPrerequisites(id);
                if (children != null && !children.isEmpty()) {
                    for (String child : children) {
                        // Any prerequisite already on the current path aborts before a parent is
                        // created.
                        if (visitingIds.contains(child)) {
                            throw new IllegalStateException(
                                    String.format("Detected cycle in work chain: %s depends on %s which is in current dependency path", id, child));
                        }
                    }
                    WorkContinuationDynamicImpl parent = new WorkContinuationDynamicImpl(mWorkManagerImpl, null, children.toArray(new String[0]), null);
                    // The recovered parent first restores its own prerequisites, then is flagged
                    // so that calling enqueue on it throws.
                    parent.rebuildWorkChainInternal(visitingIds2);
                    parent.markEnqueued();
                    if (mParents == null) {
                        mParents = new ArrayList<>();
                    }
                    mParents.add(parent);
                    // Recovered ancestry is appended after this node's own ids, unlike the
                    // constructor, which puts parent ids first.
                    mAllIds.addAll(parent.getAllIds());
                }
            }
        }
    }

    public void markEnqueued() {
        mEnqueued = true;
    }

    @NonNull
    @Override
    public Operation enqueue() {
        // Nodes flagged by markEnqueued, such as parents recovered by rebuildWorkChain, cannot be
        // submitted.
        if (mEnqueued) {
            throw new IllegalStateException(
                    "Already enqueued work ids (" + TextUtils.join(", ", mIds) + ")");
        } else {
            EnqueueDynamicRunnable enqueue =
                    new EnqueueDynamicRunnable(this);
            // The enqueue work runs on the background thread; the Operation is read from the
            // runnable right after scheduling.
            mWorkManagerImpl.getWorkTaskExecutor().executeOnBackgroundThread(enqueue);
            mOperation = enqueue.getOperation();
        }

        return mOperation;
    }

    @NonNull
    @Override
    public WorkContinuationDynamic then(@NonNull List<OneTimeWorkRequest> work) {
        // The child inherits this node's mAllIds through the constructor, and this node stays its
        // single parent.
        return new WorkContinuationDynamicImpl(mWorkManagerImpl, work, null, Collections.singletonList(this));
    }
}
