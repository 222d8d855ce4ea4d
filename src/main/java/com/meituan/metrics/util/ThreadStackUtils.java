/*
 * Turns captured stack traces into text and picks one representative stack from many samples.
 * formatThreadStacks and formatStack print every entry they are given. formatCommonStack walks
 * frames from the bottom of each stack upward. At each depth it keeps the largest set of stacks
 * that share that frame, with chooseGroup breaking ties, and it stops once the stacks that end
 * there outnumber those that go on. Every output line except those from formatStack starts with
 * "at ".
 */
package com.meituan.metrics.util;

import com.meituan.metrics.laggy.ThreadStackEntity;
import com.sankuai.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThreadStackUtils {
    /**
     * Returns null for a null or empty list. Each entry gets a header numbered from 1, such as
     * "ThreadStack1 ts: 1700", followed by one "at" line per non-null frame.
     */
    public static String formatThreadStacks(List<ThreadStackEntity> threadStacks) {
        if (CollectionUtils.isEmpty(threadStacks)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int index = 1;
        Iterator<ThreadStackEntity> iterator = threadStacks.iterator();

        while (iterator.hasNext()) {
            ThreadStackEntity threadStackEntity = iterator.next();
            sb.append("ThreadStack").append(index).append(' ');
            ++index;
            sb.append("ts: ").append(threadStackEntity.timestamp).append('\n');

            for (StackTraceElement element : threadStackEntity.stackTrace) {
                if (element != null) {
                    sb.append("at ").append(element.toString()).append('\n');
                }
            }
        }

        return sb.toString();
    }

    // 两组栈帧数相同时，选出更深层仍一致的那组；仍相同则选下标更小的那组
    private static List<Integer> chooseGroup(int level, int mostDepth, List<Integer> firstGroup, List<Integer> secondGroup, List<StackTraceElement[]> stacks) {
        // For each group, depth i runs from level+1 up to mostDepth, and each member whose frame
        // at i equals the first member's adds one. Counting stops at the first depth where a
        // member differs or is too short, and matches already counted at that depth are kept.
        // Example: three stacks that agree for two more frames score 2 + 2 = 4. The groups are
        // disjoint, so the smaller-index tie-break always separates them.
        int firstMatches = 0;
        int nextLevel = level + 1;
        for (int i = nextLevel; i <= mostDepth; i++) {
            String str = null;
            boolean flag = false;
            Iterator<Integer> iterator = firstGroup.iterator();
            while (iterator.hasNext()) {
                StackTraceElement[] stackTraceElements = stacks.get(iterator.next());
                if (i <= stackTraceElements.length) {
                    String stackTraceElement = stackTraceElements[stackTraceElements.length - i].toString();
                    if (str == null) {
                        str = stackTraceElement;
                    } else if (!str.equals(stackTraceElement)) {
                        flag = true;
                        break;
                    } else {
                        firstMatches++;
                    }
                } else {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        int secondMatches = 0;
        for (int i = nextLevel; i <= mostDepth; i++) {
            String str = null;
            boolean flag = false;
            Iterator<Integer> iterator = secondGroup.iterator();
            while (iterator.hasNext()) {
                StackTraceElement[] stackTraceElements = stacks.get(iterator.next());
                if (i <= stackTraceElements.length) {
                    String stackTraceElement = stackTraceElements[stackTraceElements.length - i].toString();
                    if (str == null) {
                        str = stackTraceElement;
                    } else if (!str.equals(stackTraceElement)) {
                        flag = true;
                        break;
                    } else {
                        secondMatches++;
                    }
                } else {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        if (firstMatches > secondMatches) {
            return firstGroup;
        } else if (firstMatches < secondMatches) {
            return secondGroup;
        } else {
            int firstMin = Integer.MAX_VALUE;
            Iterator<Integer> iterator = firstGroup.iterator();
            while (iterator.hasNext()) {
                int i = iterator.next();
                if (i < firstMin) {
                    firstMin = i;
                }
            }
            int secondMin = Integer.MAX_VALUE;
            Iterator<Integer> iterator2 = secondGroup.iterator();
            while (iterator2.hasNext()) {
                int i = iterator2.next();
                if (i < secondMin) {
                    secondMin = i;
                }
            }
            return secondMin < firstMin ? secondGroup : firstGroup;
        }
    }

    /**
     * Returns null for null or empty input; each frame is printed with its toString and no "at"
     * prefix.
     */
    public static String formatStack(StackTraceElement[] stacks) {
        if (stacks == null || stacks.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement stack : stacks) {
            sb.append(stack);
            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * Returns "" for null or empty input, and the first stack unchanged when there are only one or
     * two stacks.
     */
    public static String formatCommonStack(List<StackTraceElement[]> sts) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isEmpty(sts)) {
            return sb.toString();
        } else if (sts.size() <= 2) {
            StackTraceElement[] firstStack = sts.get(0);

            for (StackTraceElement element : firstStack) {
                sb.append("at ").append(element.toString()).append('\n');
            }

            return sb.toString();
        } else {
            // mostDepth comes from the original set and is not recomputed after narrowing; depths
            // beyond every remaining stack simply yield no groups.
            int mostDepth = 0;
            for (StackTraceElement[] st : sts) {
                if (st.length > mostDepth) {
                    mostDepth = st.length;
                }
            }
            int stackCount = sts.size();
            // Depth i counts from the bottom: i = 1 is the last array element, the outermost call.
            for (int i = 1; i <= mostDepth; i++) {
                // 按从栈底数第 i 帧分组
                Map<String, List<Integer>> frameGroups = new HashMap<>();
                for (int j = 0; j < stackCount; j++) {
                    StackTraceElement[] stackTraceElements = sts.get(j);
                    // Stacks shorter than i are left out of every group at this depth.
                    if (i <= stackTraceElements.length) {
                        String stackTraceElement = stackTraceElements[stackTraceElements.length - i].toString();
                        List<Integer> orDefault = frameGroups.get(stackTraceElement);
                        if (orDefault == null) {
                            ArrayList<Integer> arrayList = new ArrayList<>();
                            arrayList.add(j);
                            frameGroups.put(stackTraceElement, arrayList);
                        } else {
                            orDefault.add(j);
                        }
                    }
                }

                List<Integer> orDefault = null;
                int bestSize = 0;
                for (List<Integer> list : frameGroups.values()) {
                    int groupSize = list.size();
                    // The first group seen is taken, then any larger one; equal sizes go to
                    // chooseGroup. Each group's score and smallest index depend only on the group
                    // itself, so the pick does not depend on HashMap iteration order.
                    if (groupSize > bestSize || orDefault == null) {
                        orDefault = list;
                        bestSize = groupSize;
                    } else if (groupSize == bestSize) {
                        orDefault = chooseGroup(i, mostDepth, orDefault, list, sts);
                    }
                }

                if (!CollectionUtils.isEmpty(orDefault)) {
                    ArrayList<StackTraceElement[]> orDefaults = new ArrayList<>(orDefault.size());
                    StackTraceElement[] endedStack = null;

                    for (int k = 0; k < orDefault.size(); k++) {
                        StackTraceElement[] stack = sts.get(orDefault.get(k));
                        // A member whose length equals i ends at this depth; endedStack keeps the
                        // last such member.
                        if (i < stack.length) {
                            orDefaults.add(stack);
                        } else {
                            endedStack = stack;
                        }
                    }

                    // Narrowing needs at least half the group to go deeper, compared as floats: in
                    // a group of 3, 2 must continue (2 ≥ 1.5), and in a group of 4, 2 are enough.
                    // The threshold is above zero, so the narrowed list is never empty. The
                    // narrowed list drops every stack outside the chosen group.
                    if ((float) orDefaults.size() >= (float) orDefault.size() * 0.5F) {
                        stackCount = orDefaults.size();
                        sts = orDefaults;
                    } else if (endedStack != null) {
                        for (StackTraceElement element : endedStack) {
                            sb.append("at ").append(element.toString()).append('\n');
                        }

                        return sb.toString();
                    }
                }
            }
            // Reached when the walk never ends early; the first remaining stack stands for the
            // group.
            if (!CollectionUtils.isEmpty(sts)) {
                StackTraceElement[] firstStack = sts.get(0);
                for (StackTraceElement element : firstStack) {
                    sb.append("at ").append(element.toString()).append('\n');
                }
            }
            return sb.toString();
        }
    }
}
