/*
 * Plays one media file whose path arrives in the launching intent and lets the user delete that
 * file from its server-side record. onCreate runs initViews, readIntent, then bindListeners, and
 * that order matters because readIntent configures the player and hides or shows icons that
 * initViews looks up. Deleting goes through pause, a confirmation dialog, and a POST carrying
 * recordId, rank and the path. On success it hands the deleted path and the parsed server bean
 * back to the caller as RESULT_OK and finishes. The EasyVideoCallback methods are all empty, so
 * player events trigger nothing here.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayActivity extends AppCompatActivity implements View.OnClickListener, EasyVideoCallback {
    /**
     * URI string of the file; it is the player source, the "url" parameter of the delete request
     * and the "deletepath" result extra.
     */
    private String mediaPath;
    private String recordId;
    private String rank;
    /**
     * Read from the intent with a default of true, so the delete icon is hidden only when the
     * caller explicitly passes false.
     */
    private boolean canDelete;
    private EasyVideoPlayer player;
    private ImageView voiceIcon;
    private ImageView deleteButton;
    private ImageView backButton;
    /**
     * Lets anonymous callbacks pass the activity as a Context.
     */
    private MediaPlayActivity self = this;
    /**
     * Created in the delete request's onBefore and dismissed on every response path.
     */
    private Dialog progressDialog;
    /**
     * Assigned only inside deleteRecord, before the request is built, so the response callback can
     * use it to clear the login flag.
     */
    private UserPreferences prefs;

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    public void initViews() {
        voiceIcon = (ImageView) findViewById(R.id.icon_voice_play);
        player = (EasyVideoPlayer) findViewById(R.id.player);
        backButton = (ImageView) findViewById(R.id.finish_back);
        deleteButton = (ImageView) findViewById(R.id.icon_delete);
        StatusBarUtil.setColor(this, 0xffffff, 255);
    }

    public void readIntent() {
        Intent intent = getIntent();
        mediaPath = intent.getStringExtra(StringConstans.MediaPath);
        canDelete = intent.getBooleanExtra(StringConstans.isdelete, true);
        recordId = intent.getStringExtra("recordId");
        rank = intent.getStringExtra("rank");

        // Registers this activity for player events before a source is set.
        player.setCallback(this);
        // A null or empty path leaves the player without a source, but the delete icon handling
        // below still runs.
        if (!TextUtils.isEmpty(mediaPath)) {
            player.setSource(Uri.parse(mediaPath));
            // Audio-only source: show the voice placeholder icon
            if (mediaPath.endsWith("mp3")) {
                player.setAutoPlay(true);
                player.showControls();
                voiceIcon.setVisibility(View.VISIBLE);
            }
        }
        if (!canDelete) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.icon_delete:
                // Last case, so no break is needed.
                showDeleteConfirm();
        }
    }

    /**
     * Outside taps are disabled, so the dialog closes only through its two buttons. player.pause()
     * runs before the dialog and player.start() only on cancel. A confirmed delete never calls start(),
     * since a successful delete finishes the activity.
     */
    private void showDeleteConfirm() {
        player.pause();
        final Dialog dialog = DialogUtil.createCaseFileDeleteDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_title);
        textView.setText("确定要删除该文件吗？");
        Button leftbBtn = (Button) dialog.findViewById(R.id.btn_left);
        Button rightBtn = (Button) dialog.findViewById(R.id.btn_right);
        leftbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                player.start();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteRecord();
            }
        });
    }

    /**
     * Sends the delete as a form POST authenticated by the stored "token" header, and maps the
     * JSON "result" and "detail" fields to success, expired login or a generic server error.
     */
    private void deleteRecord() {
        prefs = UserPreferences.getInstance();
        PostRequest request = OkHttpUtils.post("https://www.clinic.example:8443/api/record/deleteMultfile.do")
                .headers("token", prefs.getString("token"))
                .params("recordId", recordId)
                .params("rank", rank)
                .params("url", mediaPath);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // Runs before the request is sent, so the dialog exists by the time any response
                // branch dismisses it.
                progressDialog = DialogUtil.createUploadProgressDialog(self);
                TextView showText = (TextView) progressDialog.findViewById(R.id.test_progress);
                showText.setText("正在删除视频");
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing "result" key throws JSONException and falls through to the catch
                    // block.
                    String resultCode = jsonObject.getString("result");
                    if ("success".equals(resultCode)) {
                        progressDialog.dismiss();
                        Gson gson = new Gson();
                        CaseFileUtils.showToast(self, "删除成功");
                        // The "detail" object is parsed into a bean and returned as an extra. It
                        // compiles only because the bean type is Serializable or Parcelable.
                        CaseFile.DetailBean.ProcessDescpListBean bean = gson.fromJson(jsonObject.getString("detail"),
                                CaseFile.DetailBean.ProcessDescpListBean.class);
                        Intent intent = new Intent();
                        intent.putExtra("deletepath", mediaPath);
                        intent.putExtra("deleteBean", bean);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                        progressDialog.dismiss();
                        CaseFileUtils.showToast(self, "账号过期，请重新登录");
                        prefs.putBoolean("isLogin", false);
                        startActivity(new Intent(self, LoginActivity.class));
                    } else {
                        progressDialog.dismiss();
                        CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);
        initViews();
        readIntent();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the activity leaves the foreground.
        player.pause();
        StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }
}
