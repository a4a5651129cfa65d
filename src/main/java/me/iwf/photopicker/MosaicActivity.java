/*
 * Lets the user paint a mosaic over each photo passed in under "SELECTED_PHOTOS" and return the
 * edited paths. onCreate binds the views, then initialize wraps each path in a MosaicItem, writes
 * a compressed working copy of the first photo, loads it into the DrawMosaicView and builds the
 * mosaic texture from it. It then starts three helper threads and adds one thumbnail per photo,
 * each carrying its index. currentIndex chooses the item that save and clear act on. Finishing
 * replaces the photo list with each item's current path and returns it under "mosaicPhoto".
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.utils.DensityUtils;
import me.iwf.photopicker.utils.SharedPrefs;
import me.iwf.photopicker.utils.UiHelper;
import me.iwf.photopicker.mosaic.DrawMosaicView;
import me.iwf.photopicker.mosaic.MosaicConfig;
import me.iwf.photopicker.mosaic.MosaicFileWriter;
import me.iwf.photopicker.mosaic.MosaicItem;
import me.iwf.photopicker.mosaic.MosaicProcessor;
import me.iwf.photopicker.mosaic.MosaicRenderer;

public class MosaicActivity extends Activity implements View.OnClickListener {
	private String savedPath;
	private LinearLayout thumbnailContainer;
	DrawMosaicView mosaicView;
	private Button saveButton, clearButton;
	private LinearLayout finishButton;
	private ImageView backButton;

	/**
	 * Bitmap last loaded into the view for the current item; the mosaic texture is rebuilt from it
	 * on setup and on clear.
	 */
	Bitmap mosaicBitmap;

	private MosaicActivity activity;
	private boolean mosaicLoaded = false;
	/**
	 * Index into mosaicItems for the photo being edited; it starts at 0 to match the item
	 * setupMosaic loads.
	 */
	int currentIndex = 0;
	private ArrayList<String> selectedPhotos = new ArrayList<>();
	/**
	 * One item per selected path, in the same order, so thumbnail i and item i refer to the same
	 * photo.
	 */
	ArrayList<MosaicItem> mosaicItems = new ArrayList<MosaicItem>();
	private SharedPrefs prefs;

	MosaicProcessor processor;

	{
		activity = this;
	}

	/**
	 * Prepares item 0 first so the view loads the compressed copy rather than the full original.
	 * The mosaic texture is derived from that bitmap, and the brush width is set to 8.
	 */
	private void setupMosaic() {
		String minPath = prepareMosaicFile(0, MosaicFileWriter.generateFileName());
		mosaicBitmap = mosaicView.loadImage(minPath);
		Bitmap resource = MosaicRenderer.createMosaicBitmap(mosaicBitmap);
		mosaicView.setMosaicResource(resource);
		mosaicView.setMosaicBrushWidth(8);
	}

	private void addThumbnails() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int left = DensityUtils.dp2px(this, 15);
		int size = DensityUtils.dp2px(this, 40);
		lp.setMargins(left, 0, 0, 0);

		// Every thumbnail shares one layout: a 15dp left margin and a 40dp center-cropped square,
		// with a listener that holds its own index i.
		for (int i = 0; i < selectedPhotos.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			Glide.with(this).load(selectedPhotos.get(i)).override(size, size).centerCrop().into(imageView);
			imageView.setOnClickListener(new ThumbnailClickListener(this, i));
			thumbnailContainer.addView(imageView);
		}
	}

	private void finishWithResult() {
		// Reuses the selection list for the result, so saved items report their _mosaic file and
		// unsaved ones the path they were given.
		selectedPhotos.clear();
		for(MosaicItem d: mosaicItems){
			selectedPhotos.add(d.getPath());
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("mosaicPhoto", selectedPhotos);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void resetMosaic() {
		// Clearing reloads the base copy from preparation, dropping any strokes that were painted;
		// when no base path is set yet, nothing happens.
		String path = mosaicItems.get(currentIndex).getBasePath();
		if (!TextUtils.isEmpty(path)) {
			mosaicBitmap = mosaicView.loadImage(path);
			Bitmap resource = MosaicRenderer.createMosaicBitmap(mosaicBitmap);
			mosaicView.setMosaicResource(resource);
			mosaicView.setMosaicBrushWidth(8);
		}
	}

	private void saveMosaic() {
		// saveMosaicBitmap sets savedPath as a side effect, and the lines below read it, so this
		// call must come first.
		boolean saved = saveMosaicBitmap(mosaicView.getMosaicBitmap(), mosaicItems.get(currentIndex).getSavePath());
		UiHelper.showToast(this, saved ? "保存成功" : "保存失败");
		if (saved) {
			// Only path and editPath move to the new file; savePath keeps the prepared name, so a
			// second save derives the same _mosaic name again.
			mosaicItems.get(currentIndex).setPath(savedPath);
			mosaicItems.get(currentIndex).setEditPath(savedPath);
		}
	}

	/**
	 * Writes a compressed copy of the photo at the given index for editing,
	 * or returns the path of the copy made before.
	 */
	public String prepareMosaicFile(int index, String mosaicName) {
		// Stays null if storage is not mounted or the write fails. The item then remains
		// unprepared, so a later call tries again.
		String path = null;
		if(!mosaicItems.get(index).isPrepared()) {

			// Nothing is written unless external storage is mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(MosaicConfig.directory);
				if (!file.exists()) {
					file.mkdir();
				}
				File path2 = new File(MosaicConfig.directory + mosaicName + ".jpg");
				FileOutputStream fos = null;
				try {
					Bitmap mosaicBitmap = processor.loadBitmap(mosaicItems.get(index).getPath(), mosaicView);
					fos = new FileOutputStream(path2);
					// JPEG quality is 60. When compress returns false, nothing is recorded and
					// path stays null.
					if (mosaicBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
						fos.flush();
						path = path2.getAbsolutePath();
						mosaicItems.get(index).setBasePath(path);
						mosaicItems.get(index).setSavePath(path);
						mosaicItems.get(index).setEditPath(path);
						// The base, save and edit paths all point to the copy; the flag makes
						// later calls skip the write.
						mosaicItems.get(index).setPrepared(true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else {
			// Returns the item's current path, which after a save is the _mosaic file rather than
			// the prepared copy.
			path = mosaicItems.get(index).getPath();
		}
		return path;
	}

	public void bindViews() {
		thumbnailContainer = (LinearLayout) findViewById(R.id.ll_imagview);
		backButton = (ImageView) findViewById(R.id.finish_back);
		mosaicView = (DrawMosaicView) findViewById(R.id.mosaic_view);
		clearButton = (Button) findViewById(R.id.mosaic_clear);
		saveButton = (Button) findViewById(R.id.mosaic_save);
		finishButton = (LinearLayout) findViewById(R.id.mosaic_finish);
	}

	public boolean saveMosaicBitmap(Bitmap bt, String path) {
		File file = new File(path);
		String fileName = file.getName();
		String dir = file.getParent();
		// For "/dir/photo.jpg", prefix is "photo" and savedPath becomes "/dir/photo_mosaic.jpg".
		String prefix = fileName.substring(0, fileName.lastIndexOf("."));
		savedPath = dir + "/" + fileName.replace(prefix, prefix + "_mosaic");
		return MosaicFileWriter.saveBitmap(bt, savedPath, 60);
	}

	/**
	 * 初始化
	 */
	public void initialize() {
		prefs = SharedPrefs.getInstance(activity);
		UiHelper.showGuide(prefs, activity, "isFirstEnterMosaic", R.drawable.icon_mosaic_guide);
		processor = new MosaicProcessor(this);
		selectedPhotos = getIntent().getStringArrayListExtra("SELECTED_PHOTOS");
		// With an empty list, the method returns before any items, mosaic setup or thumbnails
		// exist.
		if (selectedPhotos.isEmpty()) {
			return;
		}
		for(String s: selectedPhotos){
			MosaicItem d = new MosaicItem(s,s);
			mosaicItems.add(d);
		}
		// Must follow the item loop and the processor creation, since prepareMosaicFile reads
		// both.
		setupMosaic();
		new MosaicLoadThread(activity).start();
		new MosaicSaveThread(activity).start();
		new MosaicPreloadThread(activity).start();
		addThumbnails();
	}

	public void setListeners() {
		finishButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mosaic_finish) {
			finishWithResult();
		} else if (id == R.id.mosaic_save) {
			saveMosaic();
		} else if (id == R.id.mosaic_clear) {
			resetMosaic();
		} else if (id == R.id.finish_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mosaic);
		// bindViews must run before initialize, which uses mosaicView and thumbnailContainer.
		bindViews();
		initialize();
		setListeners();
	}
}
