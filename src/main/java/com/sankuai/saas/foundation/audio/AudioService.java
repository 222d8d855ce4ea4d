/*
 * Declares the bundle's voice playback API, implemented by AudioServiceImpl and registered by
 * AudioBundleActivator. The play methods return an Observable of an integer result code and run
 * their checks only when subscribed. Queue control, local file management and ringer queries are
 * plain synchronous calls. The name-based playRes overload looks for a downloaded local file
 * before a packaged resource. Its instant flag sends the sound to the instant queue, which
 * abortInstant clears.
 */
package com.sankuai.saas.foundation.audio;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.sankuai.saas.foundation.audio.model.IAudioStreamVolume;
import com.sankuai.saas.framework.service.annotation.DefBoolean;
import com.sankuai.saas.framework.service.annotation.DefInt;

import java.util.List;

import rx.Observable;

/**
 * 语音接口
 * <p>
 * 播放结果：1为执行播放，2为资源不存在，3为限流，4为参数异常
 */
public interface AudioService {

    /**
     * Name under which AudioBundleActivator adds AudioFileCheckTask to Aurora.
     */
    String INIT_TASK_NAME = "AUDIO_FILE_CHECK";

    /**
     * 取消语音播报
     */
    void cancelPlay(@NonNull String id);

    /**
     * 清除后续待播报队列中的语音
     *
     * @param abortAll 是否全部清除
     */
    void abort(boolean abortAll);

    /**
     * 清除即时播报队列中的语音
     */
    void abortInstant();

    /**
     * 播放本地文件语音
     */
    @DefInt(2)
    Observable<Integer> playFile(@NonNull String filePath, @NonNull AudioExtInfo audioExtInfo);

    /**
     * 播放R.raw中的语音文件
     *
     * @param audioRawId R.raw.xxx.mp3文件的id,一般为正整数
     * @return 调用播放的结果，4为参数异常，2为资源文件异常，3为根据调用频率限流；1为成功
     */
    @DefInt(2)
    Observable<Integer> playRes(@RawRes int audioRawId, @NonNull AudioExtInfo audioExtInfo);

    /**
     * 播放支持R.raw中文件的语音
     */
    @DefInt(2)
    Observable<Integer> playRes(@NonNull String audioResName, @NonNull String resDefType,
                                @NonNull AudioExtInfo audioExtInfo);


    /**
     * @param audioResName 优先根据传递的名字搜索本地语音
     */
    @DefInt(2)
    Observable<Integer> playRes(@NonNull String audioResName, @NonNull String resDefType,
                                @NonNull AudioExtInfo audioExtInfo, boolean instant);

    /**
     * 播放网络语音
     */
    @DefInt(2)
    Observable<Integer> playNet(@NonNull String audioUri, @NonNull AudioExtInfo audioExtInfo);

    /**
     * 获取本地语音名字列表，可以根据这个列表进行{@link AudioService#playRes(String, String, AudioExtInfo)}
     */
    List<String> getLocalAudioFileList();

    /**
     * 删除本地语音文件
     *
     * @param needDeleteAudioFileList 需要删除的语音文件名字列表
     */
    List<String> deleteLocalAudioFiles(List<String> needDeleteAudioFileList);

    /**
     * 主动更新本地语音文件
     */
    void updateLocalAudioFile();

    /**
     * The implementation forwards streamType to AudioManagerCompat and returns that object
     * unchanged.
     */
    IAudioStreamVolume getAudioStreamVolume(int streamType);

    /**
     * 查询当前静音状态
     * {@link android.media.AudioManager#RINGER_MODE_NORMAL}
     * {@link android.media.AudioManager#RINGER_MODE_VIBRATE}
     * {@link android.media.AudioManager#RINGER_MODE_SILENT}
     */
    @DefInt(2)
    int getRingerMode();

    /**
     * 当前是否是系统勿扰状态
     */
    @DefBoolean
    boolean isSilentMode();

}
