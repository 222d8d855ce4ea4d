// The IM SDK logging module's file-writer hook: a writer the log module hands each line to.
package com.sankuai.xm.log;

import android.content.Context;

import java.util.Date;

public interface ILoganWriter {

    void open(String dirName, Context context);

    void writeTagged(String tag, String level, String msg);

    void write(String content);

    void writeAt(String filePath, Date date);

    boolean isReady();
}
