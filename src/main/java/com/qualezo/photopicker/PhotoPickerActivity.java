/*
 * onCreate reads the maximum count, column count and crop flag from the extras PhotoPicker writes,
 * wires the grid, back and done, and starts MediaLoader; the grid stays empty until the loader's
 * main-thread callback fills photos. Both photos and selectedPhotos hold file paths, and the grid
 * adapter reads both each time it draws a cell, so each change to either is followed by
 * notifyDataSetChanged. updateDoneButton follows each change of the selection, keeping the count
 * shown and the button disabled while nothing is checked.
 */
package com.qualezo.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.mediaselect.helper.MediaLoader;
import com.qualezo.mediaselect.ui.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择：a grid of the device's photos, newest first. A tap checks or unchecks a photo up to the
 * maximum count; with a maximum of one a tap moves the check. Done passes the checked photos to
 * MosaicActivity, which answers the caller in this screen's place. In crop mode done hands back the
 * one photo as the "data" bitmap instead.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    /**
     * Keys shared with PhotoPicker, which fills them when it starts this screen.
     */
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_COLUMN_COUNT = "COLUMN_COUNT";
    static final String EXTRA_CROP = "CROP";
    /**
     * Side of the cropped photo in pixels.
     */
    private static final int CROP_SIZE = 100;

    private int maxCount;
    private boolean crop;
    private GridView gridView;
    private TextView doneButton;
    private List<String> photos = new ArrayList<>();
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private PhotoGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        // The fallbacks 9 and 3 are the same as PhotoPicker's defaults.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        gridView = (GridView) findViewById(R.id.picker_grid);
        gridView.setNumColumns(getIntent().getIntExtra(EXTRA_COLUMN_COUNT, 3));
        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no camera tile here, so the grid position indexes photos directly.
                toggle(photos.get(position));
            }
        });
        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton = (TextView) findViewById(R.id.picker_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Run before any photo is loaded, so the button starts disabled with a count of 0.
        updateDoneButton();
        MediaLoader.loadPhotos(this, new MediaLoader.MediaLoadCallback() {
            @Override
            public void onLoaded(List<MediaItem> itemList) {
                photos.clear();
                for (MediaItem item : itemList) {
                    photos.add(item.getPath());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void toggle(String path) {
        // Unchecking comes first, so a checked photo can always be removed even at the limit; with
        // a maximum of 1 or less a new tap replaces the whole selection.
        if (selectedPhotos.contains(path)) {
            selectedPhotos.remove(path);
        } else if (maxCount <= 1) {
            selectedPhotos.clear();
            selectedPhotos.add(path);
        } else if (selectedPhotos.size() < maxCount) {
            selectedPhotos.add(path);
        } else {
            // At the limit nothing changes, so the return skips the redraw.
            Toast.makeText(this, getString(R.string.over_max_count_tips, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        // A disabled button keeps done from running with an empty selection, which the crop
        // branch's get(0) relies on.
        doneButton.setEnabled(!selectedPhotos.isEmpty());
        doneButton.setText("完成(" + selectedPhotos.size() + "/" + maxCount + ")");
    }

    private void done() {
        if (crop) {
            Intent data = new Intent();
            // Only the first checked photo is cropped and returned.
            data.putExtra("data", cropSquare(selectedPhotos.get(0)));
            setResult(RESULT_OK, data);
        } else {
            Intent intent = new Intent(this, MosaicActivity.class);
            intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
            // MosaicActivity's result goes to the caller, on the request code it started this
            // screen with.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
        // Both branches close this screen; in crop mode the result is set before finish so the
        // caller receives it.
        finish();
    }

    /**
     * Decodes the photo no larger than needed, then cuts the middle square and scales it to
     * CROP_SIZE.
     */
    private Bitmap cropSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the width and height into options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the shorter side would still be at least CROP_SIZE after
        // the next halving: a 3000 by 4000 photo stops at 16, decoding about 187 by 250.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= CROP_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // extractThumbnail scales the decoded photo and cuts its middle to CROP_SIZE by CROP_SIZE.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, options), CROP_SIZE, CROP_SIZE);
    }

    class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated against the parent so it gets layout params, which the height line
                // below sets.
                convertView = getLayoutInflater().inflate(R.layout.picker_item, parent, false);
            }
            // Square cells: as tall as a column is wide.
            convertView.getLayoutParams().height = gridView.getColumnWidth();
            // Reused views are refilled from the current path, so the image and the check never
            // keep an old cell's state.
            String path = photos.get(position);
            Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.picker_item_image));
            ((CheckBox) convertView.findViewById(R.id.picker_item_check)).setChecked(selectedPhotos.contains(path));
            return convertView;
        }
    }
}
