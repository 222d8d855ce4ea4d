/*
 * Sound stored as a raw resource of the app and identified only by its resource id: equals
 * compares ids and hashCode returns the id itself. setDataSource opens the resource through the
 * global context and passes the descriptor's offset and length to the MediaPlayer, closing the
 * descriptor on every path once it is opened. The Parcel layout is the base fields followed by the
 * id.
 */
package com.sankuai.saas.foundation.audio.model;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.framework.utils.IOUtils;

/**
 * 通过资源文件保存的语音模型，是{@link ISound}的实现类
 *
 * @see FileSound
 */
public class ResourceSound extends AbsSound {

    public static final Creator<ResourceSound> CREATOR = new Creator<ResourceSound>() {
        @Override
        public ResourceSound createFromParcel(Parcel in) {
            return new ResourceSound(in);
        }

        @Override
        public ResourceSound[] newArray(int size) {
            return new ResourceSound[size];
        }
    };

    @RawRes
    private final int resId;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ResourceSound) {
            ResourceSound ro = (ResourceSound) obj;
            return resId == ro.resId;
        } else {
            return false;
        }
    }

    @Override
    public boolean setDataSource(@NonNull MediaPlayer mediaPlayer) {
        AssetFileDescriptor fd = null;
        try {
            fd = SaContext.getContext().getResources().openRawResourceFd(resId);
        } catch (Exception e) {
            // A failure to reach the resources, such as an unknown id, is logged and leaves fd
            // null, which reports failure below.
            SaLogger.warnWithThrowable("ResourceSound", "getResources exception", e);
        }
        if (fd == null) {
            return false;
        }
        try {
            // Offset and length are needed because the descriptor covers the whole package file,
            // not just this sound.
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (Exception e) {
            SaLogger.errorWithThrowable("ResourceSound", "setDataSource exception", e);
            return false;
        } finally {
            // MediaPlayer allows the descriptor to be closed once setDataSource returns, and
            // finally also closes it when that call throws.
            IOUtils.closeQuietly(fd);
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(resId);
    }

    public ResourceSound(@RawRes int resId, @NonNull AudioExtInfo extInfo) {
        this(resId, "", extInfo);
    }

    public ResourceSound(@RawRes int resId, String resFileName, @NonNull AudioExtInfo extInfo) {
        super(resFileName, extInfo);
        this.resId = resId;
    }

    private ResourceSound(Parcel in) {
        super(in);
        resId = in.readInt();
    }

    @RawRes
    public int getResId() {
        return resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }

    @Override
    public boolean isValid() {
        // Resource id 0 never names a resource, so it marks an unset sound.
        return super.isValid() && resId != 0;
    }

    @Override
    public String toString() {
        return "ResourceSound [ resId = " + resId + " ]";
    }
}
