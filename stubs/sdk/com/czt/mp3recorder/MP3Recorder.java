// Stand-in for com.czt.mp3recorder.MP3Recorder (AndroidMP3Recorder): the library is not served by
// Maven Central, so this hands on to android.media.MediaRecorder. MediaRecorder has no MP3 encoder:
// the file it was given gets AAC audio in an MPEG-4 container, which MediaPlayer plays all the same.
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/** Records the microphone into one file. */
public class MP3Recorder {

    private final File file;
    private MediaRecorder recorder;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /** Starts recording into the file. */
    public void start() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            throw e;
        }
        recorder.start();
    }

    /** Stops and closes the file; calling it when not recording does nothing. */
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when stopped before any audio was taken; the file stays empty.
        }
        recorder.release();
        recorder = null;
    }
}
