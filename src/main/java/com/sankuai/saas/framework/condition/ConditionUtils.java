package com.sankuai.saas.framework.condition;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The class used to provide some utils method
 *
 */
public final class ConditionUtils {

    private ConditionUtils() {
        Preconditions.checkStateWithMessage(true, "shouldn't init instance");
    }

    /**
     * The method could do topological sorting while avoid loops conditions
     * @param conditions need to sort
     * @return sorted conditions list
     */
    @NonNull
    public static List<ConditionInfo> sortByDependencies(List<ConditionInfo> conditions) {
        if (conditions == null || conditions.size() == 0) {
            return Collections.emptyList();
        }

        List<ConditionInfo> sortedList = new ArrayList<>();
        List<ConditionInfo> currResult = new ArrayList<>();
        Set<ConditionInfo> visitingSet = new HashSet<>();

        // Each input starts a fresh walk, and its results are appended only after its whole
        // subtree is visited. For example, if A depends on B, the input [A] gives [B, A].
        for (ConditionInfo condition : conditions) {
            currResult.clear();
            visitingSet.clear();

            visitDependencies(condition, currResult, visitingSet, sortedList);

            sortedList.addAll(currResult);
        }

        return sortedList;
    }

    private static void visitDependencies(ConditionInfo condition, @NonNull List<ConditionInfo> outResult,
                                          @NonNull Set<ConditionInfo> visitingSet,
                                          @NonNull List<ConditionInfo> cacheList) {
        if (condition == null) {
            return;
        }

        // Already placed by an earlier walk or earlier in this walk, for example a dependency shared
        // by two inputs or by two dependencies, so it is not added again.
        if (cacheList.contains(condition) || outResult.contains(condition)) {
            return;
        }

        Preconditions.checkNotLooped(!visitingSet.contains(condition),
                "there are looped dependent condition");
        List<String> dependencies = condition.getDependencies();
        if (dependencies.size() == 0) {
            outResult.add(condition);
            return;
        }

        // Marked while its dependencies are walked and unmarked afterwards.
        visitingSet.add(condition);
        for (String uri : dependencies) {
            // Dependencies are looked up through BundlePlatform, not in the input list, so they
            // need not be requested directly; an unregistered one fails the precondition.
            ConditionInfo dependent = BundlePlatform.getCondition(uri);
            Preconditions.requireNonNullWithMessage(dependent, "the dependent condition shouldn't be null, plz register it, " +
                    "the uri is " + uri);

            visitDependencies(dependent, outResult, visitingSet, cacheList);
        }
        visitingSet.remove(condition);

        // Added after all its dependencies, so dependencies come before their dependents.
        outResult.add(condition);
    }
}
