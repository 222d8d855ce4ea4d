/*
 * Sound read from a path on the local filesystem. Equality and hash use only the path, so two
 * instances with the same path but a different priority or play count compare equal. isValid adds
 * a check that the path names an existing regular file, and setDataSource hands the path to the
 * MediaPlayer. The Parcel layout is the base fields followed by the path.
 */
package com.sankuai.saas.foundation.audio.model;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.audio.AudioExtInfo;

import java.io.File;

/**
 * 已本地文件形式保存的音频对应的实体
 *
 * @see ResourceSound
 */
public class FileSound extends AbsSound {

    public static final Creator<FileSound> CREATOR = new Creator<FileSound>() {
        @Override
        public FileSound createFromParcel(Parcel in) {
            return new FileSound(in);
        }

        @Override
        public FileSound[] newArray(int size) {
            return new FileSound[size];
        }
    };

    @NonNull
    private final String filePath;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FileSound) {
            FileSound f = (FileSound) obj;
            // TextUtils.equals also treats two null paths as equal.
            return TextUtils.equals(filePath, f.filePath);
        } else {
            return false;
        }
    }

    @Override
    public boolean isValid() {
        if (super.isValid() && !TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            // Directories and missing paths are rejected, and the check reflects the file only at
            // call time.
            return f.exists() && f.isFile();
        }
        return false;
    }

    @Override
    public boolean setDataSource(@NonNull MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.setDataSource(filePath);
            return true;
        } catch (Exception e) {
            SaLogger.warnWithThrowable("FileSound", "setDataSource exception", e);
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filePath);
    }

    public FileSound(@NonNull String filePath, @NonNull AudioExtInfo extInfo) {
        this(filePath, "", extInfo);
    }

    public FileSound(String filePath, String resFileName, AudioExtInfo extInfo) {
        super(resFileName, extInfo);
        this.filePath = filePath;
    }

    private FileSound(Parcel in) {
        super(in);
        // Read last, matching the order in writeToParcel.
        filePath = in.readString();
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    @Override
    public String toString() {
        return "FileSound [ filePath = " + filePath + " ]";
    }
}
