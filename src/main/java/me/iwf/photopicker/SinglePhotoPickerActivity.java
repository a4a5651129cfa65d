/*
 * Hosts the photo grid fragment for picking a photo and, on Done, sends the first selected photo
 * to the first activity that answers the system crop action. onCreate reads the camera, gif,
 * preview, count, column and preselected options from the intent and reuses a fragment tagged
 * "single" when one exists. The options menu's Done item is enabled and labelled from the
 * preselected photos. Back closes an open preview through its exit callback before leaving the
 * activity.
 */
package me.iwf.photopicker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.fragment.ImagePagerFragment;
import me.iwf.photopicker.fragment.PhotoPickerFragment;

public class SinglePhotoPickerActivity extends AppCompatActivity {

	PhotoPickerFragment photoFragment;
	MenuItem doneItem;
	/**
	 * Default only; onCreate overwrites it from MAX_COUNT.
	 */
	int maxCount = 9;
	private ImagePagerFragment previewFragment;
	/**
	 * Guards the menu so it is inflated once; later calls return false without touching it.
	 */
	private boolean menuInflated = false;
	private boolean showGif = false;
	private int column = 3;
	/**
	 * Preselected paths from the intent, possibly null; they go to the fragment and decide Done's
	 * first state.
	 */
	private ArrayList<String> originalPhotos =  null;

	public void showPreview(ImagePagerFragment previewFragment) {
		this.previewFragment = previewFragment;
		// Adds the preview over the grid in the same container with a back stack entry, so popping
		// it shows the grid again.
		getSupportFragmentManager().beginTransaction().add(R.id.container, this.previewFragment).addToBackStack((String) null).commit();
	}

	public void setShowGif(boolean b){
		this.showGif = b;
	}

	public SinglePhotoPickerActivity getPickerActivity(){
		return this;
	}

	@Override
	public void onBackPressed() {
		// While the preview is shown, back runs its exit animation path instead of closing the
		// activity.
		if(previewFragment != null &&
				previewFragment.isVisible()) {
			previewFragment.exitPreview(new BackPressCallback(this));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
		boolean showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
		boolean previewEnable = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);
		setShowGif(showGif);
		setContentView(R.layout.__picker_activity_photo_picker);

		android.support.v7.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.__picker_title);

		android.support.v7.app.ActionBar ab = getSupportActionBar();
		assert ab != null;
		ab.setDisplayHomeAsUpEnabled(true);


		if (Build.VERSION.SDK_INT >= 21) {
			ab.setElevation(25F);
		}

		maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
		column = getIntent().getIntExtra("column", 3);
		originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");

		// After a recreation the fragment manager already holds the tagged fragment, so a second
		// one is not added.
		photoFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("single");
		if (photoFragment == null) {
			photoFragment = PhotoPickerFragment.newInstance(showCamera, showGif, previewEnable, column, maxCount,originalPhotos);
			getSupportFragmentManager().beginTransaction().add(R.id.container, photoFragment, "single").commit();
			// Runs the add at once so the fragment is attached before its adapter is reached
			// below.
			getSupportFragmentManager().executePendingTransactions();
		}

		// Set on every onCreate, including when the fragment was reused.
		photoFragment.getPhotoAdapter().setOnSelectionChangeListener(new SelectionChangeListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(!menuInflated) {
			getMenuInflater().inflate(R.menu.__picker_menu_picker, menu);
			doneItem = menu.findItem(R.id.done);
			if(originalPhotos != null && originalPhotos.size() > 0){
				doneItem.setEnabled(true);
				// With 2 preselected photos and a max of 9, the title is built from the format
				// string with 2 and 9.
				doneItem.setTitle(getString(R.string.__picker_done_with_count, originalPhotos.size(), maxCount));
			}else {
				doneItem.setEnabled(false);
			}
			menuInflated = true;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// Calls the base back handling directly, bypassing the preview check in onBackPressed.
			super.onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.done) {

			ArrayList<String> mPhotos = photoFragment.getPhotoAdapter().getSelectedPhotos();
			// Only the first selected photo is cropped.
			Uri uri = Uri.fromFile(new File(mPhotos.get(0)));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setType("image/*");
			List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(intent, 0);

			int size = list.size();

			// When no activity handles the crop action, a toast is shown and false is returned.
			if (size == 0) {
				Toast.makeText(this, "您的手机没有裁剪功能，不能裁剪哦", Toast.LENGTH_SHORT).show();

				return false;
			} else {
				intent.setData(uri);

				// Asks for a 100 by 100 output at a 1:1 aspect, scaled, with the bitmap returned
				// in the result data.
				intent.putExtra("outputX", 100);
				intent.putExtra("outputY", 100);
				//裁剪框的比例， 1:1
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				//放大或缩小至制定大小
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);

				if (size >= 1) {

					// Copies the intent and targets the first resolved activity explicitly, so no
					// chooser appears.
					Intent i = new Intent(intent);
					ResolveInfo res = list.get(0);

					i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

					// Started from the fragment, so the result with code 6666 is delivered to the
					// fragment's onActivityResult.
					photoFragment.startActivityForResult(i, 6666);
					return true;
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
