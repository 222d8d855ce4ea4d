package com.dianping.gcmrnmodule.managers;

import com.dianping.shield.entity.IndexPath;

import java.io.Serializable;

/**
 * The anchors a page of modules is given: each names a module and the section and row in it.
 */
public class MRNModuleAnchorManager {

    public static class AnchorInfo implements Serializable {
        public String moduleKey;
        private IndexPath indexPath;

        /** The anchored item's place in its module; section 0, row 0 until set. */
        public IndexPath indexPath() {
            if (indexPath == null) {
                indexPath = new IndexPath();
            }
            return indexPath;
        }
    }
}
