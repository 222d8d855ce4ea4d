/*
 * Wraps the audio service for voice-mail playback and recording, adding transparent file
 * encryption through CryptoProxy. An encrypted file is decrypted to a temp path on a pool thread
 * and that copy is played. A decorator deletes the temp copy on completion or error. currentFile
 * holds the temp path, so release() and stopRecord() can delete it and make a queued decryption
 * give up. When encryption applies, a recorded .amr file is encrypted in place before the caller
 * is told it finished. Without an audio service, most calls do nothing.
 */
package com.sankuai.xm.im.message.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sankuai.xm.base.service.AudioService;
import com.sankuai.xm.base.service.IService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.base.util.PermissionUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.UUID;

public class VoiceMailController {

    private IAudioPlayListener playListener;

    private final AudioService audioService;
    private volatile String currentFile;

    public VoiceMailController() {
        this.audioService = ServiceManager.getService(AudioService.class);
    }

    /**
     * Deletes only when crypto is available and the file is not encrypted, so a decrypted temp
     * copy is removed while an encrypted original is kept.
     */
    private void removeTempFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (CryptoProxy.getInstance().isAvailable() && !CryptoProxy.getInstance().isEncrypted(filePath)) {
            JavaFileUtils.deleteFile(filePath);
        }
    }

    public void stopPlay() {
        if (audioService != null) {
            audioService.stopPlay();
        }
    }

    public void setAudioOptions(boolean useEarphone, boolean isBackPlay) {
        if (audioService != null) {
            audioService.setPlayOptions(useEarphone, isBackPlay);
        }
    }

    public int getState() {
        if (audioService != null) {
            return audioService.getPlayState();
        }
        return 0;
    }

    public void playVoiceMail(final String msgUuid, final String file, IAudioPlayListener playListener) {
        if (this.audioService != null) {
            IMLog.logDebug("IMMgr.playVoiceMail, msguuid=%s, file=%s", msgUuid, file);
            // currentFile is set before the task is queued, so a release() during the wait clears
            // it and the task returns without decrypting.
            if (CryptoProxy.getInstance().isEncrypted(file)) {
                final String decryptedPath = CryptoProxy.getInstance().getTempPath(file);
                final IAudioPlayListener securityListener = new SecurityPlayListenerDecorator(playListener, decryptedPath);
                this.playListener = securityListener;
                currentFile = decryptedPath;
                ThreadPoolScheduler.getInstance().submit(24, 3, Tracing.wrapRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // 排队解密期间若已释放或停止（currentFile被清空），则不再播放
                        if (currentFile == null) {
                            return;
                        }

                        // 加密文件先解密到临时路径再播放
                        if (CryptoProxy.getInstance().cryptFile(file, decryptedPath, 1) != 0) {
                            JavaFileUtils.deleteFile(file);
                            securityListener.onError(null, -1004, 10006);
                        } else if (currentFile == null) {
                            JavaFileUtils.deleteFile(decryptedPath);
                        } else {
                            audioService.play(decryptedPath, securityListener, 0);
                        }
                    }
                }));
            } else {
                // Clearing currentFile also makes any decryption still queued from an earlier
                // encrypted playback abort, so two files never play from the two branches.
                currentFile = null;
                audioService.play(file, playListener, 0);
            }
        }
    }

    public void release() {
        // Besides releasing the service, deletes the current decrypted temp file, subject to
        // removeTempFile's rule. Clearing currentFile stops a decryption that is still queued.
        IService service = this.audioService;
        if (service != null) {
            service.release();
            removeTempFile(currentFile);
            currentFile = null;
            playListener = null;
        }
    }

    public int startRecord(IRecordListener listener) {
        // Returns 10017 without record permission, 10100 without an audio service, and 0 once
        // recording has started.
        if (!PermissionUtils.hasRecordAudioPermission(IMClient.getInstance().getContext(), false)) {
            return 10017;
        }

        if (audioService != null) {
            // The file name is a random UUID plus ".amr" in media folder 2, so concurrent
            // recordings never share a path.
            String filePath = IMClient.getInstance().getMediaFolder(2) + generateUuid() + ".amr";
            IRecordListener recordListener = listener;
            // The decorator is always built, but it is used only when the target path should be
            // encrypted. Otherwise the caller's listener gets events directly.
            IRecordListener tmp = new SecurityRecordListenerDecorator(listener);
            if (CryptoProxy.getInstance().shouldEncrypt(filePath)) {
                recordListener = tmp;
            }
            audioService.startRecord(filePath,recordListener);
            return 0;
        } else {
            return 10100;
        }
    }
    public void stopRecord() {
        if (audioService != null) {
            audioService.stopRecord();
            // Also clears playback state: deletes the decrypted temp file and clears currentFile,
            // which makes a queued decryption abort.
            removeTempFile(currentFile);
            currentFile = null;
            playListener = null;
        }
    }

    public void cancelRecord() {
        if (audioService != null) {
            audioService.cancelRecord();
        }
    }

    public String generateUuid() {
        return UUID.randomUUID().toString();
    }

    private final class SecurityRecordListenerDecorator implements IRecordListener {

        IRecordListener delegate;

        SecurityRecordListenerDecorator(IRecordListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRecordFinished(long duration, long size, File file) {
            String filePath = file.getAbsolutePath();
            CryptoProxy instance = CryptoProxy.getInstance();
            // Encrypts in place: the plain recording is moved to a temp path, then encrypted back
            // into the original path. If either step fails, the temp file is removed and only
            // onError is reported. On success the caller receives the original File, whose content
            // is now encrypted.
            if (instance.shouldEncrypt(filePath)) {
                String encrypted = CryptoProxy.getInstance().getTempPath(filePath);
                if (!JavaFileUtils.moveFile(filePath, encrypted)
                        || instance.cryptFile(encrypted, filePath, 2) != 0) {
                    JavaFileUtils.deleteFile(encrypted);
                    onError(filePath);
                    return;
                }
                JavaFileUtils.deleteFile(encrypted);
            }

            if (delegate != null) {
                delegate.onRecordFinished(duration, size, file);
            }
        }

        @Override
        public void onError(String s) {
            if (delegate != null) {
                delegate.onError(s);
            }
        }

        @Override
        public void onStart(String s) {
            if (delegate != null) {
                delegate.onStart(s);
            }
        }
    }

    private final class SecurityPlayListenerDecorator implements IAudioPlayListener {

        IAudioPlayListener delegate;
        String filePath;

        SecurityPlayListenerDecorator(IAudioPlayListener delegate,String filePath) {
            this.delegate = delegate;
            this.filePath = filePath;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The decrypted temp copy is removed before the delegate is notified, both on
            // completion and on error. onError returns the delegate's result, or false when there
            // is no delegate.
            removeTempFile(this.filePath);
            if (delegate != null) {
                delegate.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            removeTempFile(this.filePath);
            if (delegate != null) {
                return delegate.onError(mp, what, extra);
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (delegate != null) {
                delegate.onPrepared(mp);
            }
        }
    }
}
