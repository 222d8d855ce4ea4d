/*
 * Records what the user reads aloud and passes the raw audio to the parent verify page. A tap with
 * no recorder open starts an AudioRecord and a background thread that copies its PCM chunks into a
 * shared byte stream. The next tap stops the recorder, waits for that thread, releases the
 * recorder and gives the collected bytes to the parent's verifyVoice. The recorder field also
 * serves as the recording flag, so it is null exactly when no recording runs. Leaving the view
 * stops a running recording.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseTextView;

import java.io.ByteArrayOutputStream;

/**
 * The voiceprint page's recording step: the user reads the page's text out; a first tap starts the
 * microphone (16 kHz mono PCM), a second one stops it and hands the recording to the page.
 */
@SuppressLint("MissingPermission")
public class VoicePrintSubFragment2 extends Fragment {
    private static final int SAMPLE_RATE = 16000;
    private BaseButton recordButton;
    private AudioRecord recorder;
    private Thread reader;
    /**
     * Written by the reader thread and read by stopRecording, so both sides lock on it; at 16 kHz
     * mono 16-bit PCM it grows by about 32,000 bytes per second.
     */
    private final ByteArrayOutputStream voice = new ByteArrayOutputStream();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_voiceprint_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent must be a VoicePrintVerifyFragment; any other parent fails this cast.
        String tips = ((VoicePrintVerifyFragment) getParentFragment()).getTips();
        if (!TextUtils.isEmpty(tips)) {
            ((BaseTextView) view.findViewById(R.id.yoda_voiceprint_read_text)).setText(tips);
        }
        recordButton = (BaseButton) view.findViewById(R.id.yoda_voiceprint_record);
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                ((VoicePrintVerifyFragment) getParentFragment()).verifyVoice(stopRecording());
            }
        });
    }

    private void startRecording() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        // Cleared so that a second recording does not start with the bytes of the previous one.
        voice.reset();
        recorder.startRecording();
        // The thread keeps its own reference because stopRecording sets the field to null while
        // the thread may still be finishing.
        AudioRecord source = recorder;
        reader = new Thread(() -> {
            byte[] buffer = new byte[size];
            int n;
            // The loop ends once stop() changes the recording state, or once read returns zero or
            // a negative error code.
            while (source.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && (n = source.read(buffer, 0, size)) > 0) {
                synchronized (voice) {
                    voice.write(buffer, 0, n);
                }
            }
        });
        reader.start();
        recordButton.setText(R.string.yoda_voiceprint_record_stop);
    }

    private byte[] stopRecording() {
        recorder.stop();
        try {
            // Waiting for the reader before release keeps it from reading a released recorder, and
            // makes every chunk land in voice before it is copied.
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.yoda_voiceprint_record_start);
        synchronized (voice) {
            return voice.toByteArray();
        }
    }

    @Override
    public void onDestroyView() {
        if (recorder != null) {
            // The recording is stopped and released, but its bytes are dropped.
            stopRecording();
        }
        super.onDestroyView();
    }
}
