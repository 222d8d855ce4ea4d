/*
 * Measures the on-disk size of configured storage paths and reports them as a nested JSON tree.
 * The task runs only when metrics are enabled or a sampling draw passes. execute then builds one
 * FileNode tree for each entry of the priority-path map, where the map value limits how deep
 * children are kept. A directory walk fills each tree, with its callbacks moving a shared cursor
 * down and up the tree. The root sizes are summed into the reported total, and the serialized tree
 * is replaced by an empty object when it grows too long.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class CIPSStorageOwnerTask extends CIPSIdleTaskManager.IdleTask {
    private static final String TASK_NAME = "storageOwner";

    /**
     * Limit on the serialized report in characters, compared against String.length(); a larger
     * report is sent as EMPTY_JSON, while the summed total is still reported.
     */
    private static final long MAX_REPORT_LENGTH = 330000L;
    private static final String EMPTY_JSON = "{}";

    /**
     * One directory in the reported tree; parent lets the walk climb back up after a directory is
     * finished, and children stays null for leaves and for nodes cut off at the configured depth.
     */
    static class FileNode {
        String name;
        long size;
        List<FileNode> children;
        FileNode parent;

        static FileNode create(String name) {
            FileNode root = new FileNode();
            root.name = name;
            return root;
        }

        /**
         * Wraps the trees as {"files":[...]}; a null list yields an empty array, and a node whose
         * serialization fails is left out.
         */
        static String toJsonString(List<FileNode> files) {
            JSONArray array = new JSONArray();
            if (files != null) {
                for (FileNode file : files) {
                    if (file.toJsonObject() != null) {
                        array.put(file.toJsonObject());
                    }
                }
            }
            JSONObject result = new JSONObject();
            try {
                result.putOpt("files", array);
            } catch (Throwable ignored) {

            }
            return result.toString();
        }

        FileNode addChild(String name) {
            FileNode child = create(name);
            child.parent = this;
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
            return child;
        }

        /**
         * Walks the storage path named by this node and fills the tree in place, returning this,
         * or null when the path cannot be resolved or does not exist. current[0] is a cursor
         * shared by both callbacks. The first entered directory is this node, and each later one
         * becomes a child of the cursor. Each onFileVisited call stores a length on the cursor and
         * moves it to its parent, so the walker must pair these calls like a stack for the cursor
         * to end back at this node.
         */
        FileNode scan(final int level) {
            File root = FileUtil.resolveStoragePath(this.name);
            if (root == null || root.exists() == false) {
                return null;
            }
            final FileNode[] current = {null};
            final FileNode parent = this;
            FileUtil.walk(root, new FileUtil.AroundVisitor() {
                @Override
                void onDirectoryEntered(File dir) {
                    // On the first call current[0] is null, so the root directory maps onto this
                    // node instead of getting a child of its own.
                    current[0] = current[0] == null ? parent : current[0].addChild(dir.getName());
                }

                @Override
                void onFileVisited(File file, long length, int depth, String extension) {
                    // Nodes at the configured depth keep no children
                    if (depth == level) {
                        current[0].children = null;
                    }
                    // The length overwrites rather than adds to size, so each node keeps whatever
                    // value the walker passes for that directory.
                    current[0].size = length;
                    current[0] = current[0].parent;
                }
            });
            return this;
        }

        /**
         * Serializes the node and its children recursively as name, size and an optional files
         * array; any JSON failure makes the whole node null.
         */
        JSONObject toJsonObject() {
            try {
                JSONObject result = new JSONObject();
                result.put("name", name);
                result.put("size", size);
                if (children != null) {
                    JSONArray array = new JSONArray();
                    for (FileNode node : children) {
                        array.put(node.toJsonObject());
                    }
                    result.put("files", array);
                }
                return result;
            } catch (Throwable e) {
                return null;
            }
        }

        private FileNode() {
        }
    }

    /**
     * Draws against the configured rate; 0 and 1 skip the random draw, and a rate such as 0.25
     * passes in about a quarter of calls.
     */
    private static boolean shouldSample(ICIPSStrategyController strategy) {
        double rate = strategy.getMetricsSampleRate();
        if (rate == 0) {
            return false;
        } else if (rate == 1) {
            return true;
        }
        return new Random().nextDouble() < rate;
    }

    @Override
    void execute(ICIPSStrategyController strategy) {
        Map<String, Integer> paths = strategy.getPriorityPaths();
        List<FileNode> nodes = new ArrayList<>();
        long total = 0L;
        for (Map.Entry<String, Integer> entry : paths.entrySet()) {
            String path = entry.getKey();
            int level = entry.getValue();
            // scan returns null for a missing root, so such a path adds neither a node nor any
            // size.
            FileNode node = FileNode.create(path).scan(level);
            if (node != null) {
                nodes.add(node);
                total += node.size;
            }
        }
        String json = FileNode.toJsonString(nodes);
        // The total is computed before this check, so an oversized tree still reports its size,
        // just with an empty structure.
        if (json.length() > MAX_REPORT_LENGTH) {
            json = EMPTY_JSON;
        }
        CIPSMetricsContext.reportDetailed("cips.filestructure", "", total, Collections.emptyMap(), false, "m2", json);
    }

    @Override
    boolean isAvailable(ICIPSStrategyController strategy) {
        // When metrics are globally enabled, the sampling draw is skipped entirely.
        return CIPSMetricsContext.enabled || shouldSample(strategy);
    }

    @Override
    String getTaskName() {
        return TASK_NAME;
    }
}
