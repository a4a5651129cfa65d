/*
 * Records an MP3 clip into the app storage directory, shows the elapsed time, and returns the file
 * to the caller as a MediaItem2 result. The record button toggles recording; each start creates a
 * new file and recorder and sends message 0 to the shared Handler, which starts a Timer that
 * counts seconds on a background thread and posts the formatted time to the UI thread. Cancel,
 * confirm and onDestroy all go through stopRecorder. Confirm shows a progress dialog and, two
 * seconds later, Handler message 1 sets RESULT_OK with the file path and displayed duration and
 * finishes.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.StringConstans;
import com.qualezo.mediaselect.ui.MediaItem2;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecordActivity extends AppCompatActivity implements View.OnClickListener {

    private Handler handler;
    private MP3Recorder recorder;
    /**
     * The timer and its task are created together in Handler message 0, so checking the task for
     * null also covers the timer.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Incremented on the Timer thread and reset to 0 at each new recording.
     */
    int elapsedSeconds = 0;

    private ImageView recordButton;
    private TextView recordTimeText;
    private TextView cancelText;
    private TextView confirmText;
    private Dialog progressDialog;
    private File audioFile;
    private boolean recording = false;

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits; for example 3725
     * gives 01:02:05, while zero or negative input gives 00:00:00, and hours are taken modulo 60.
     */
    public static String formatTime(int second) {
        String timeStr;
        if (second <= 0) {
            timeStr = "00:00:00";
        } else {
            int hour;
            int minute;
            int secondPart = second % 60;
            minute = second / 60 % 60;
            hour = second / 3600 % 60;

            String sec;
            String hh;
            if (secondPart >= 10) {
                sec = String.valueOf(secondPart);
            } else {
                sec = "0" + secondPart;
            }
            String mm;
            if (minute >= 10) {
                mm = String.valueOf(minute);
            } else {
                mm = "0" + minute;
            }
            if (hour >= 10) {
                hh = String.valueOf(hour);
            } else {
                hh = "0" + hour;
            }
            timeStr = hh + ":" + mm + ":" + sec;
        }

        return timeStr;
    }

    /**
     * Timer ticks run off the UI thread, so the text update is posted to it; the parameter
     * captures the count of that tick.
     */
    private void showElapsedTime(final int elapsedSeconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordTimeText.setText(formatTime(elapsedSeconds));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the recorder and timer so neither keeps running after the activity is gone.
        stopRecorder();
        super.onDestroy();
    }

    public void initViews() {
        recordTimeText = (TextView) findViewById(R.id.show_record_time);
        cancelText = (TextView) findViewById(R.id.voice_cancel);
        confirmText = (TextView) findViewById(R.id.voice_confirm);
        recordButton = (ImageView) findViewById(R.id.btn_voice_record);
    }

    public void initData() {

    }

    public void initListeners() {
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.voice_cancel:
                cancelRecording();
                break;
            case R.id.btn_voice_record:
                toggleRecording();
                break;
            case R.id.voice_confirm:
                confirmRecording();
                break;
        }
    }

    /**
     * 取消录制
     */
    private void cancelRecording() {
        stopRecorder();
        finish();
    }

    private void confirmRecording() {
        // Stopping first ends the recording before the file is checked; when audioFile is set but
        // the file does not exist, nothing further happens.
        stopRecorder();
        if (audioFile != null) {
            if (audioFile.exists()) {
                progressDialog = DialogUtil.createProgressDialog(this, "正在保存文件");
                // The result is delivered by Handler message 1 after a two-second delay while the
                // dialog is shown.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        } else {
            CaseFileUtils.showToast(this, "您还没开始录音呢！");
        }
    }

    /**
     * Shared by cancel, confirm and onDestroy; the timer is cancelled only when a task was
     * created.
     */
    private void stopRecorder() {
        if (recorder != null) {
            recorder.stop();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
    }

    /**
     * 录制
     */
    private void toggleRecording() {
        // Stopping keeps audioFile, so a later confirm can still return this recording.
        if (recording) {
            if (recorder != null) {
                recorder.stop();
                if (timerTask != null) {
                    timerTask.cancel();
                    timer.cancel();
                }
                recordButton.setSelected(false);
                recording = false;
            }

        } else {
            elapsedSeconds = 0;
            recordTimeText.setText("00:00:00");
            // Ensures the storage directory exists before the recorder is given a file inside it.
            File sampleDir = new File(StoragePaths.storageDir);
            if (!sampleDir.exists()) {
                // mkdirs also creates any missing parent directories.
                sampleDir.mkdirs();
            }

            // Each start uses a new file name, so audioFile always points to the most recent
            // recording.
            audioFile = new File(StoragePaths.storageDir, FileUtils.createFileName() + ".mp3");
            recorder = new MP3Recorder(audioFile);
            try {
                recorder.start();
                // Reached only if recorder.start() did not throw. On IOException the activity stays in
                // the not-recording state.
                handler.sendEmptyMessage(0);
                recordButton.setSelected(true);
                recording = true;
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the file makes a later confirm show the not-started message instead of
                // returning a failed recording.
                audioFile = null;
                CaseFileUtils.showToast(this, "录音失败");
            }
        }
    }
    {
        // 0：开始计时；1：返回录音结果
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // A new Timer is made on every start, because a cancelled Timer cannot
                        // schedule tasks again.
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                elapsedSeconds++;
                                showElapsedTime(elapsedSeconds);
                            }
                        };
                        // With a zero initial delay the first tick fires at once, so the display
                        // shows 00:00:01 right after recording starts.
                        timer.schedule(timerTask, 0, 1000);

                        break;
                    case 1:
                        // The dialog was created in confirmRecording before this message was sent.
                        progressDialog.dismiss();
                        // The duration passed back is the text currently displayed, for example
                        // 00:01:05, not a value read from the file.
                        MediaItem2 audioItem = new MediaItem2(audioFile.getAbsolutePath(), recordTimeText.getText().toString(), "audio");
                        Intent intent = new Intent();
                        intent.putExtra(StringConstans.VoiceRecord, audioItem);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    default:
                        break;

                }
            }
        };
    }

}
