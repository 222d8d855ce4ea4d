/*
 * Implements the audio service. Each play request is validated inside a lazy Observable, and only
 * when the check yields 1 is an Intent sent to AudioPlayerService. Queue clearing goes through the
 * same service with other action codes. Because the checks run in fromCallable, nothing is
 * validated, reported or played until a caller subscribes, and each new subscription repeats them.
 * File listing, deletion, refresh and ringer queries are forwarded to AudioFileManager, EventBus
 * and AudioManagerCompat.
 */
package com.sankuai.saas.foundation.audio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.audio.internal.AudioFileManager;
import com.sankuai.saas.foundation.audio.internal.AudioManagerCompat;
import com.sankuai.saas.foundation.audio.model.FileSound;
import com.sankuai.saas.foundation.audio.model.IAudioStreamVolume;
import com.sankuai.saas.foundation.audio.model.ISound;
import com.sankuai.saas.foundation.audio.model.ResourceSound;
import com.sankuai.saas.foundation.audio.service.AudioPlayerService;
import com.sankuai.saas.foundation.audio.util.AudioReporter;
import com.sankuai.saas.foundation.audio.util.ConvertUtils;
import com.sankuai.saas.foundation.audio.util.ResourceUtils;
import com.sankuai.saas.foundation.horn.message.RefreshHornMsg;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

@Service(service = AudioService.class)
final class AudioServiceImpl extends ABundleService implements AudioService {

    /**
     * Log tag used by the debug lines of the name-based playRes.
     */
    private final String TAG = "AudioServiceImpl";

    // Key_Action：1 播放，2 清除队列，3 即时播放，4 清除即时队列
    private void playInternal(ISound audioMsg, boolean instant) {
        // Playback happens inside AudioPlayerService, not here. Every call starts the service with
        // a fresh Intent, and the sound object built by the caller rides along in it.
        Intent intent = new Intent(SaContext.getContext(), AudioPlayerService.class);
        intent.putExtra("Key_Action", instant ? 3 : 1);
        intent.putExtra("Key_Sound", audioMsg);
        SaContext.getContext().startService(intent);
    }

    @Override
    public void abort(boolean abortAll) {
        // The flag is passed through as given; which pending sounds are cleared is decided inside
        // AudioPlayerService.
        Intent intent = new Intent(SaContext.getContext(), AudioPlayerService.class);
        intent.putExtra("Key_Action", 2);
        intent.putExtra("Key_AbortAll", abortAll);
        SaContext.getContext().startService(intent);
    }

    @Override
    public void abortInstant() {
        Intent intent = new Intent(SaContext.getContext(), AudioPlayerService.class);
        intent.putExtra("Key_Action", 4);
        SaContext.getContext().startService(intent);
    }

    @Override
    public Observable<Integer> playFile(@NonNull final String filePath, @NonNull final AudioExtInfo audioExtInfo) {
        // Checks run in this order: empty path gives 4, a missing or non-regular file gives 2, and
        // frequency 0 or less gives 3. For example, an existing file with frequency 0 yields 3 and
        // plays nothing.
        return Observable.fromCallable(() -> {
            if (TextUtils.isEmpty(filePath)) {
                return 4;
            }

            final File file = new File(filePath);
            if (!(file.exists() && file.isFile())) {
                return 2;
            }
            int result = 1;

            if (audioExtInfo.getFrequency() <= 0) {
                result = 3;
            }
            return result;
        }).doOnNext(integer -> {
            if (integer == 1) {
                playInternal(new FileSound(filePath, audioExtInfo), false);
            }
        });
    }

    @Override
    public Observable<Integer> playRes(@RawRes final int rawId, @NonNull final AudioExtInfo audioExtInfo) {

        return Observable.fromCallable(() -> {
            if (rawId == 0) {
                return 4;
            }

            // Here frequency is tested before resource existence, so a missing resource with
            // frequency 0 yields 3, not 2.
            if (audioExtInfo.getFrequency() <= 0) {
                return 3;
            }

            if (!ResourceUtils.checkRawResourceExist(rawId)) {
                return 2;
            }

            return 1;
        }).doOnNext(integer -> {
            if (integer == 1) {
                playInternal(new ResourceSound(rawId, audioExtInfo), false);
            }
        });
    }


    @Override
    public Observable<Integer> playRes(@NonNull final String audioResName, @NonNull final String resDefType, @NonNull final AudioExtInfo audioExtInfo) {
        // Delegates with instant set to false, so the sound goes through action 1 rather than the
        // instant action 3.
        return playRes(audioResName, resDefType, audioExtInfo, false);
    }

    @Override
    public Observable<Integer> playRes(@NonNull final String audioResName, @NonNull final String resDefType,
                                       @NonNull final AudioExtInfo audioExtInfo, final boolean instant) {


        // The callable returns the code paired with a payload: a String path for a local file, an
        // Integer raw id for a resource, or 0 on failure.
        return Observable.fromCallable(() -> {
            if (TextUtils.isEmpty(audioResName) || TextUtils.isEmpty(resDefType)) {
                return Pair.create(4, 0);
            }

            if (audioExtInfo.getFrequency() <= 0) {
                return Pair.create(3, 0);
            }

            Context appContext = SaContext.getContext();
            AudioFileManager audioFileManager = AudioFileManager.getInstance();
            // A downloaded file with this name wins over a packaged resource; the lookup is
            // skipped entirely when AudioFileManager has no audio folder.
            if (audioFileManager.getAudioFolder() != null) {
                File file = audioFileManager.getFileByName(audioResName);
                if (file != null && file.exists()) {
                    return Pair.create(1, file.getAbsolutePath());
                }
            }

            // Resolves the name among this app's own resources of the given type, for example a
            // name with type raw.
            int rawId = appContext.getResources().getIdentifier(audioResName, resDefType, appContext.getPackageName());
            if (!ResourceUtils.checkRawResourceExist(rawId)) {
                return Pair.create(2, 0);
            }
            return Pair.create(1, rawId);
        }).map(integerPair -> {
            // Every outcome is reported, failures included, before anything is played.
            AudioReporter.reportAudioResourceResult(integerPair.first, audioResName, resDefType, audioExtInfo, instant);
            if (integerPair.first == 1) {
                // The payload type picks the sound class: a path becomes a FileSound and a
                // resource id becomes a ResourceSound, and both keep the requested name.
                if (integerPair.second instanceof String) {
                    SaLogger.debug(TAG, "play FileSound : " + audioResName);
                    playInternal(new FileSound((String) integerPair.second, audioResName, audioExtInfo), instant);
                } else if (integerPair.second instanceof Integer) {
                    SaLogger.debug(TAG, "play ResourceSound : " + audioResName);
                    playInternal(new ResourceSound((Integer) integerPair.second, audioResName, audioExtInfo), instant);
                }
            }
            // Callers get only the code; the path or id payload is dropped here.
            return integerPair.first;
        });
    }

    @Override
    public Observable<Integer> playNet(@NonNull final String audioUri, @NonNull final AudioExtInfo audioExtInfo) {
        return Observable.just(2);
    }

    @Override
    public void cancelPlay(@NonNull String id) {
    }

    @Override
    public void updateLocalAudioFile() {
        // Only posts a RefreshHornMsg on the default EventBus; any refresh work happens in
        // whichever subscriber handles that message.
        EventBus.getDefault().post(new RefreshHornMsg());
    }

    @Override
    public List<String> deleteLocalAudioFiles(List<String> needDeleteAudioFileList) {
        // Returns the list that AudioFileManager produces for the given names, without filtering
        // it.
        return AudioFileManager.getInstance().deleteAudioFileByName(needDeleteAudioFileList);
    }

    @Override
    public List<String> getLocalAudioFileList() {
        return AudioFileManager.getInstance().getDownloadSuccessAudioFileList();
    }

    @Override
    public IAudioStreamVolume getAudioStreamVolume(int streamType) {
        return AudioManagerCompat.getInstance().getAudioStreamVolume(streamType);
    }

    @Override
    public int getRingerMode() {
        return AudioManagerCompat.getInstance().getRingerMode();
    }

    @Override
    public boolean isSilentMode() {
        // Derived from getRingerMode, so it always agrees with the ringer value AudioManagerCompat
        // reports.
        return ConvertUtils.isSilent(getRingerMode());
    }
}
