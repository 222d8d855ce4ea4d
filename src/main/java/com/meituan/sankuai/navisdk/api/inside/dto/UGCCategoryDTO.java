/*
 * Category tree for UGC reports: result wraps first-level categories. Each category has day and
 * night icon URLs, a name, an issue type and second-level entries that carry a selected flag.
 */
package com.meituan.sankuai.navisdk.api.inside.dto;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UGCCategoryDTO {

    /**
     * Holds -1 and a not-initialized message until real values are assigned, so callers can tell
     * an unfilled object apart.
     */
    public int status = -1;
    public String msg = "has not been initialized";
    public ResultDTO result = null;

    @Keep
    public class ResultDTO {

        public List<FirstCategoryDTO> result = null;
    }

    @Keep
    public class FirstCategoryDTO {

        public String iconDayUrl = "";
        public List<SecondCategory> secondCategory = null;
        public String name = "";
        public String iconNightUrl = "";
        public String issueType = "";
    }

    @Keep
    public static class SecondCategory {

        public String name = "";
        public String issueType = "";
        public boolean selected = false;
    }
}
