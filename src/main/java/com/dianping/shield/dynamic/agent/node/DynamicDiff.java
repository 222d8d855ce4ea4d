package com.dianping.shield.dynamic.agent.node;

import com.dianping.shield.dynamic.model.DiffableInfo;

import java.util.ArrayList;

/**
 * Diffs a new info (of type T) against the state the diff holds, adding the work to do to diffResult.
 */
public interface DynamicDiff<T extends DiffableInfo> {

    void compute(DiffableInfo newInfo, ArrayList<ComputeUnit> diffResult, Integer suggestWidth, Integer suggestHeight);
}
