package com.qualezo.mediaselect.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.qualezo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地媒体文件：hosts MediaPickerFragment and its photo preview. The fragment hands the result
 * back: "RESULT_LIST" (the picked files, readable as MediaItem2) and "MEDIA_SELECT_TYPE".
 */
public class MediaSelectActivity extends AppCompatActivity {

    /**
     * mediaType is "photo", "video" or "audio"; preselected may be null.
     */
    public static void launch(Activity activity, String mediaType, int maxCount, List<SelectedMedia> preselected, int requestCode) {
        Intent intent = new Intent(activity, MediaSelectActivity.class);
        intent.putExtra("MEDIA_TYPE", mediaType);
        // The two keys MediaPickerFragment reads.
        intent.putExtra("MAX_COUNT", maxCount);
        if (preselected != null) {
            intent.putParcelableArrayListExtra("selectPhoto", new ArrayList<>(preselected));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public void showPreview(MediaPreviewFragment previewFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.media_select_container, previewFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_select_activity);
        findViewById(R.id.media_select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a configuration change the retained picker is back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.media_select_container, new MediaPickerFragment(this, getIntent().getStringExtra("MEDIA_TYPE")))
                    .commit();
        }
    }
}
