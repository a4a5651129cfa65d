/*
 * Plays a single video passed in as a parcelable extra with a JCVideoPlayerStandard view, showing
 * its title, thumbnail and description. ButterKnife binds the back button, player and description
 * fields in onCreate before initData uses them. The back button closes the screen, the player gets
 * the first chance at system back presses, and all videos are released on pause.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.RecommandData;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoPlayActivity extends AppCompatActivity {

    private VideoPlayActivity activity = this;
    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.video_player)
    JCVideoPlayerStandard videoPlayer;
    @BindView(R.id.video_desc)
    TextView videoDesc;

    private RecommandData.DetailBean.VideosBean videoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Binding must run before initData, which uses the bound player and description views.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    public void initViews() {

    }

    public void initData() {
        // The bean is read under the key videobean; when it is absent nothing is set up and the
        // views keep their layout defaults.
        videoBean = getIntent().getExtras().getParcelable("videobean");
        if (videoBean != null) {
            // The title is shown with six leading spaces.
            videoPlayer.setUp(videoBean.getVideoUrl(), 0, "      " + videoBean.getTitle());
            Glide.with(activity).load(videoBean.getImage()).into(videoPlayer.thumbImageView);
            // String concatenation turns a null description into the text "null".
            videoDesc.setText("" + videoBean.getDescp());
        }
    }

    public void initListeners() {
        finishBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When backPress() returns true the press is consumed here and the activity stays open.
        if (JCVideoPlayer.backPress())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback whenever the screen is left or sent to the background.
        JCVideoPlayer.releaseAllVideos();
    }
}
