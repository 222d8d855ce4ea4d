/*
 * Wraps a recorded playback file as a list item for BaseListDialog. The constructor keeps the file
 * but fills filePath and deviceType only when the file exists, so a missing file leaves getPath
 * returning null. getTime prefers an explicit startTime and otherwise parses a timestamp out of
 * the task name or file name. The playback data version is fixed at 8.
 */
package com.meituan.sankuai.navisdk_playback.select.data;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk_playback.select.base.BaseListDialog;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.text.ParseException;
import java.util.Objects;

public class RecordTaskItem extends BaseListDialog.BaseItem {

    private File file;
    public String filePath;
    public String taskName;

    public String deviceType;
    public String naviID;
    public int dataServerVersion;
    public long startTime;
    /**
     * transient keeps uuid out of Java serialization, but it still takes part in equals and
     * hashCode.
     */
    public transient String uuid;

    /**
     * Constant 8 is the lowest version that PlaybackSchemeHandleActivity accepts when loading a
     * file.
     */
    private final int playbackDataVersion = 8;

    public RecordTaskItem(File file, String deviceType) {
        this.file = file;
        // Only an existing file gets a path and device type; otherwise both stay null.
        if (file.exists()) {
            this.filePath = file.getPath();
            this.deviceType = deviceType;
        }
    }

    @Override
    public String getName() {
        return taskName;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public long getTime() {
        // A positive startTime wins; zero or a negative value falls back to parsing the name.
        if (startTime > 0) {
            return startTime;
        } else {
            // The task name is used when it is set; otherwise the file name is used.
            String showName = taskName;
            if (TextUtils.isEmpty(showName) && file != null) {
                showName = file.getName();
            }
            // With at least three dash-separated parts, the second and third are rejoined with a
            // dash and parsed, e.g. "a-b-c-d" parses "b-c". Fewer parts, or a name without a dash,
            // end in 0.
            if (showName.contains("-")) {
                String[] args = showName.split("-");
                try {
                    if (args != null && args.length >= 3) {
                        return PlaybackStorage.DATE_TIME_FORMAT.parse(args[1] + "-" + args[2]).getTime();
                    }
                } catch (ParseException e) {
                    // A parse failure is logged and the method falls through to return 0.
                    LogUtils.logWithThrowable("RecordTaskItem", "RecordTaskItem getTime() called failed: " + e.getMessage(), e);
                }
            }
        }
        return 0;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public String getShowName() {
        return taskName;
    }

    @Override
    public int getPlaybackDataVersion() {
        return playbackDataVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecordTaskItem item = (RecordTaskItem) o;
        // taskName and deviceType are not compared; the constant playbackDataVersion is hashed but
        // never changes the result.
        return dataServerVersion == item.dataServerVersion &&
                startTime == item.startTime &&
                Objects.equals(filePath, item.filePath) &&
                Objects.equals(naviID, item.naviID) &&
                Objects.equals(uuid, item.uuid) &&
                Objects.equals(file, item.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(playbackDataVersion, filePath, naviID, dataServerVersion, startTime, uuid, file);
    }
}
