package com.sankuai.scsx.common;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The device's speaker for the app's media players: a sound the app can read is decoded (a WAV's
 * length from its header, else a second) and played, and each play is printed as
 * {@code -- sound: NAME} (a raw resource's name, or a file's); a file it can't read fails, as on a
 * device.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    private String sound;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        File file = new File(path);
        if (!file.canRead()) {
            throw new IOException("can't read " + path);
        }
        sound = file.getName();
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration(Files.readAllBytes(file.toPath())), 0));
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        byte[] bytes = new byte[(int) Math.max(0, Math.min(length, 1 << 24))];
        try {
            new FileInputStream(fd).getChannel().read(ByteBuffer.wrap(bytes), offset);
        } catch (IOException e) {
            bytes = new byte[0];
        }
        sound = rawName(offset, length);
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(duration(bytes), 0));
        super.setDataSource(fd, offset, length);
    }

    @Implementation
    @Override
    protected void start() {
        System.out.println("-- sound: " + sound);
        super.start();
    }

    /** A WAV's length in ms, else a second. */
    private static int duration(byte[] bytes) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes))) {
            return (int) Math.max(1, in.getFrameLength() * 1000 / (long) in.getFormat().getFrameRate());
        } catch (Exception e) {
            return 1000;
        }
    }

    /** The name of the app's raw resource stored at {@code offset} in its resources, else "(a file)". */
    private static String rawName(long offset, long length) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (int type = 1; type < 0x40; type++) {
            int first = 0x7f000000 | type << 16;
            try {
                if (!"raw".equals(resources.getResourceTypeName(first))) {
                    continue;
                }
            } catch (Resources.NotFoundException e) {
                continue;
            }
            for (int id = first; ; id++) {
                try (AssetFileDescriptor fd = resources.openRawResourceFd(id)) {
                    if (fd.getStartOffset() == offset && fd.getLength() == length) {
                        return resources.getResourceEntryName(id);
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
        return "(a file)";
    }
}
