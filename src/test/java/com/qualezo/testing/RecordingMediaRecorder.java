package com.qualezo.testing;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The microphone of the test device: as on a phone, the recorder creates its output file when it is
 * prepared, and writes some audio into it.
 */
@Implements(MediaRecorder.class)
public class RecordingMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
