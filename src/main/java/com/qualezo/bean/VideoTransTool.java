/*
 * Copies a video's compressed tracks into a new MP4 without re-encoding. execute posts the start
 * message on the caller's thread, then a new thread runs copyTracks. copyTracks opens every input
 * track with MediaExtractor, adds each to a MediaMuxer and copies samples one at a time in the
 * extractor's order. It sends progress as the sample time grows and reports success or failure at
 * the end. Only the handler is shared between the two threads, and every message is handled on the
 * handler's own looper.
 */
package com.qualezo.bean;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a video into a new MP4 file on a worker thread, copying its tracks with the platform's
 * MediaExtractor and MediaMuxer. It reports to the handler: 110 when it starts, 1044 with the
 * share done as a Double from 0 to 1, then 1408 when the file is written or 1048 when it fails.
 */
public class VideoTransTool {

    public static final int MSG_START = 110;
    public static final int MSG_PROGRESS = 1044;
    public static final int MSG_DONE = 1408;
    public static final int MSG_FAILED = 1048;

    private Handler handler;

    public VideoTransTool(Context context, Handler handler) {
        this.handler = handler;
    }

    public void execute(final String inPath, final String outPath) {
        // This is queued before the thread starts, so the handler gets MSG_START before any
        // progress or result message.
        handler.sendEmptyMessage(MSG_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyTracks(inPath, outPath);
                    handler.sendEmptyMessage(MSG_DONE);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }).start();
    }

    /**
     * MediaMuxer needs this order: tracks and the orientation hint are set before start(), and
     * stop() comes after the last sample. The finally block releases both native objects even on
     * failure.
     */
    private void copyTracks(String inPath, String outPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inPath);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track index, because writeSampleData
            // needs the muxer's index.
            int[] muxerTracks = new int[trackCount];
            // The longest declared track duration serves as 100% for progress. It stays 0 when no
            // track declares one.
            long durationUs = 0;
            // Starts at 1 MiB and grows to the largest declared KEY_MAX_INPUT_SIZE, so the largest
            // declared sample fits.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected, so samples of all tracks come interleaved from the one
                // extractor.
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // A portrait recording keeps its rotation, or it would play sideways.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inPath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            if (rotation != null) {
                // rotation is degrees as text, for example "90".
                muxer.setOrientationHint(Integer.parseInt(rotation));
            }

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastPercent = -1;
            muxer.start();
            // readSampleData returns a negative size once no selected track has samples left,
            // which ends the loop.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // Only the sync flag is carried over, as the muxer's key-frame flag.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                // One message per whole percent, not one per sample.
                int percent = durationUs > 0 ? (int) Math.min(100, info.presentationTimeUs * 100 / durationUs) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    handler.obtainMessage(MSG_PROGRESS, Double.valueOf(percent / 100.0)).sendToTarget();
                }
                extractor.advance();
            }
            // stop finalizes the file, and it runs only when the loop ends normally.
            muxer.stop();
        } finally {
            // muxer is still null when setDataSource or the MediaMuxer constructor threw.
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
