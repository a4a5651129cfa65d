/*
 * Lets the user paint a mosaic over each photo whose path arrives in the intent's
 * "SELECTED_PHOTOS" list, and returns the edited paths. initData wraps each path in a MosaicPhoto
 * and prepares the first one on the UI thread. Three worker threads then make JPEG copies of the
 * rest, split by thirds, through the synchronized saveMosaicImage. Switching thumbnails keeps the
 * painted bitmap in the photo being left, and its isPrepared flag stops a photo from being
 * generated twice. Finishing writes every painted bitmap next to its source with a "_mosaic"
 * suffix and returns the result paths as "MOSAIC_PHOTO".
 */
package com.qualezo.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.photopicker.mosaic.DrawMosaicView;
import com.qualezo.photopicker.mosaic.MosaicConstants;
import com.qualezo.photopicker.mosaic.MosaicFileStore;
import com.qualezo.photopicker.mosaic.MosaicGenerator;
import com.qualezo.photopicker.mosaic.MosaicPhoto;
import com.qualezo.photopicker.mosaic.MosaicTextures;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MosaicActivity extends Activity implements View.OnClickListener {
  /**
   * Same object as this, used where a Context is needed for inflating views and showing the tip.
   */
  private MosaicActivity activityRef = this;
  private LinearLayout thumbnailContainer;
  private ImageView finishBackButton;
  private ImageView clearButton;
  private ImageView finishButton;
  // 马赛克图片保存的地址
  private String savedPath;
  // 处理马赛克图片的工具类
  MosaicGenerator mosaicGenerator;
  // 当前选择的马赛克照片的索引
  private int currentIndex = 0;
  // 存放马赛克图片的地址
  private ArrayList<String> selectedPaths = new ArrayList<>();
  // 存放所有的马赛克图片实例
  private ArrayList<MosaicPhoto> mosaicPhotos = new ArrayList<>();
  /**
   * Last image decoded into the view, replaced each time a photo is loaded or cleared.
   */
  private Bitmap sourceBitmap;
  private DrawMosaicView mosaicView;
  private UserPreferences guideHelper;
  /**
   * Thumbnail currently shown as selected; the click handler moves the selected state from it to
   * the clicked view.
   */
  private View selectedThumb;

  /**
   * 初始化第一张马赛克图片
   */
  private void loadInitialMosaic() {
    // Photo 0 is generated here, before the threads start, so it can be shown at once; the threads
    // then find it prepared and skip it.
    String filePath = saveMosaicImage(0, MosaicFileStore.newFileName());
    sourceBitmap = mosaicView.loadImage(filePath);
    Bitmap mosaicBitmap = MosaicTextures.create(sourceBitmap);
    // 设置马赛克图片
    mosaicView.setMosaicResource(mosaicBitmap);
    // 设置笔的大小
    mosaicView.setMosaicBrushWidth(8);
  }

  /**
   * 初始化底部的图片选择控件
   */
  private void buildThumbnails() {
    // Each thumbnail is a 40dp square, and Glide center-crops the photo to fit it.
    int size = DensityUtils.dpToPx(this, 40);
    for (int i = 0; i < selectedPaths.size(); i++) {
      // Copied into a final local so each listener remembers its own position.
      final int index = i;
      View thumbView = View.inflate(activityRef, R.layout.image_layout, null);
      ImageView imageView = (ImageView) thumbView.findViewById(R.id.image_show);
      Glide.with(this)
          .load(selectedPaths.get(i))
          .override(size, size).centerCrop().into(imageView);
      // 初始化第一张图片
      if (i == 0) {
        selectedThumb = thumbView;
        selectedThumb.setSelected(true);
      }
      thumbView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The strokes on screen belong to currentIndex, so they are stored in that photo before
          // the index changes; without this, switching away would lose them.
          selectedThumb.setSelected(false);
          selectedThumb = v;
          // 保存上一张马赛克图片
          mosaicPhotos.get(currentIndex).setMosaicBitmap(mosaicView.getMosaicBitmap());

          currentIndex = index;
          // 已生成过则取当前路径，否则先生成
          String path = mosaicPhotos.get(index).isPrepared() ?
              mosaicPhotos.get(index).getResultPath() : saveMosaicImage(index, MosaicFileStore.newFileName());
          // 如果已经保存过马赛克图片
          if (mosaicPhotos.get(index).getMosaicBitmap() != null) {
            // 获得保存好的马赛克图片
            mosaicView.setMosaicBackgroundResource(mosaicPhotos.get(index).getMosaicBitmap());
            // 马赛克纹理
            Bitmap mosaicBitmap = MosaicTextures.create(mosaicPhotos.get(index).getMosaicBitmap());
            // 设置马赛克图片
            mosaicView.setMosaicResource(mosaicBitmap);
          } else {
            // 展示原图
            sourceBitmap = mosaicView.loadImage(path);
            // 设置马赛克效果
            Bitmap mosaicBitmap = MosaicTextures.create(sourceBitmap);
            // 设置马赛克图片
            mosaicView.setMosaicResource(mosaicBitmap);
          }
          // 设置笔的大小
          mosaicView.setMosaicBrushWidth(8);

          if (selectedThumb != null) {
            selectedThumb.setSelected(true);
          }
        }
      });
      // Thumbnails are added in list order, so the child position in the strip matches the index
      // in mosaicPhotos.
      thumbnailContainer.addView(thumbView);
    }
  }

  /**
   * 完成马赛克生成的工作
   */
  private void saveAndFinish() {
    // 保存所有的马赛克图片
    saveAllMosaics();

    // Paths are rebuilt from the photos after saving, so the result has one entry per photo in the
    // original order: the _mosaic file where a save succeeded, otherwise the photo's earlier
    // result path.
    selectedPaths.clear();
    // 重新组装马赛克图片的地址
    for (MosaicPhoto mosaicPhoto : mosaicPhotos) {
      selectedPaths.add(mosaicPhoto.getResultPath());
    }
    // 组装结果数据并返回
    Intent intent = new Intent();
    intent.putStringArrayListExtra("MOSAIC_PHOTO", selectedPaths);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * 保存所有马赛克图片
   */
  private void saveAllMosaics() {
    // Only photos that were painted and then left hold a stored bitmap, and only those are written
    // here.
    for (MosaicPhoto mosaicPhoto : mosaicPhotos) {
      if (mosaicPhoto.getMosaicBitmap() != null) {
        if (saveMosaicBitmap(mosaicPhoto.getMosaicBitmap(), mosaicPhoto.getSourcePath())) {
          mosaicPhoto.setResultPath(savedPath);
          mosaicPhoto.setDisplayPath(savedPath);
        }
      }
    }
    // The current photo is saved last, from the live view, so its newest strokes overwrite any
    // older stored copy at the same _mosaic path.
    saveCurrentMosaic();
  }

  /**
   * 1、清除当前的马赛克
   * 2、获取原来图片的地址
   * 3、获取模糊纹理
   */
  private void clearCurrentMosaic() {
    // Clearing reloads the generated base copy. Setting the stored bitmap to null makes a later
    // switch back to this photo load that base image, not the old strokes.
    String filePath = mosaicPhotos.get(currentIndex).getBasePath();
    mosaicPhotos.get(currentIndex).setMosaicBitmap(null);
    if (!TextUtils.isEmpty(filePath)) {
      // 展示原图
      sourceBitmap = mosaicView.loadImage(filePath);
      // 设置马赛克效果
      Bitmap mosaicBitmap = MosaicTextures.create(sourceBitmap);
      // 设置马赛克图片
      mosaicView.setMosaicResource(mosaicBitmap);
      // 设置笔的大小
      mosaicView.setMosaicBrushWidth(8);
    }
  }

  /**
   * 保存当前的马赛克图片
   */
  private void saveCurrentMosaic() {
    Bitmap bitmap = mosaicView.getMosaicBitmap();
    if (bitmap != null) {
      // The _mosaic file goes beside the source path, which saveMosaicImage set to the generated
      // copy in SAVE_DIR.
      if (saveMosaicBitmap(bitmap, mosaicPhotos.get(currentIndex).getSourcePath())) {
        mosaicPhotos.get(currentIndex).setResultPath(savedPath);
        mosaicPhotos.get(currentIndex).setDisplayPath(savedPath);
      }
    }
  }

  /**
   * 生成并保存马赛克图片
   */
  public synchronized String saveMosaicImage(int position, final String fileName) {
    // Runs under the activity lock, so this check and the flag set at the end can't interleave
    // between the UI thread and the three workers.
    if (!mosaicPhotos.get(position).isPrepared()) {
      // If external storage isn't mounted, nothing is written and null is returned.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        String path = null;

        File dir = new File(MosaicConstants.SAVE_DIR);
        // mkdirs also creates any missing parent directories of SAVE_DIR.
        if (!dir.exists()) {
          dir.mkdirs();
        }
        File file = new File(MosaicConstants.SAVE_DIR + fileName + ".jpg");

        FileOutputStream fos = null;
        try {
          // Decodes the photo at its current result path using the view's size, then writes it as
          // a JPEG at quality 80 under a name from MosaicFileStore.
          Bitmap bitmap = MosaicGenerator.decodeForView(mosaicPhotos.get(position).getResultPath(), mosaicView);
          fos = new FileOutputStream(file);

          // On a failed compress, null is returned early, the photo stays unprepared, and finally
          // still closes the stream.
          if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
            return null;
          }
          fos.flush();
          path = file.getAbsolutePath();
          // The generated file becomes the base path used by clear, the source path used to name
          // the _mosaic file, and the display path. Prepared is set only after all three are
          // stored.
          mosaicPhotos.get(position).setBasePath(path);
          mosaicPhotos.get(position).setSourcePath(path);
          mosaicPhotos.get(position).setDisplayPath(path);
          mosaicPhotos.get(position).setPrepared(true);
        } catch (IOException e) {
          // An IO error leaves path null and the photo unprepared, so a later call tries again.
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
        return path;
      }
    } else {
      // An already prepared photo returns its result path, not the generated base path.
      return mosaicPhotos.get(position).getResultPath();
    }
    return null;
  }

  public void bindViews() {
    thumbnailContainer = (LinearLayout) findViewById(R.id.ll_imagview);
    finishBackButton = (ImageView) findViewById(R.id.finish_back);
    mosaicView = (DrawMosaicView) findViewById(R.id.mosaic_view);
    clearButton = (ImageView) findViewById(R.id.mosaic_clear);
    finishButton = (ImageView) findViewById(R.id.mosaic_finish);
  }

  /**
   * 保存马赛克的图片
   */
  public boolean saveMosaicBitmap(Bitmap bitmap, String filePath) {
    // Needs a file name with an extension. For example, ".../a/IMG_1.jpg" gives the name "IMG_1",
    // and savedPath becomes ".../a/IMG_1_mosaic.jpg".
    File srcFile = new File(filePath);
    String srcName = srcFile.getName();
    String parent = srcFile.getParent();
    int index = srcName.lastIndexOf(".");
    String name = srcName.substring(0, index);
    // savedPath is a shared field that callers read right after this returns true, so it holds
    // only the most recent target.
    savedPath = parent + "/" + srcName.replace(name, name + "_mosaic");
    return MosaicFileStore.saveBitmap(bitmap, savedPath, 80);
  }

  public void initData() {
    guideHelper = UserPreferences.getInstance();
    CaseFileUtils.showOnceTip(guideHelper, activityRef, "isFirstEnterMosaic", R.drawable.icon_mosaic_guide);
    // The photo list is read after this, so any existing mosaics are built from the paths passed
    // in.
    mosaicGenerator = new MosaicGenerator(this);
    // 从上一个页面传递来一个selectedPaths
    selectedPaths = getIntent().getStringArrayListExtra("SELECTED_PHOTOS");
    if (!selectedPaths.isEmpty()) {
      for (String path : selectedPaths) {
        Log.e("mosaic", "path=" + path);
        MosaicPhoto photo = new MosaicPhoto(path, path);
        mosaicPhotos.add(photo);
      }
      // 初始化第一张马赛克图片
      loadInitialMosaic();
      // 开启三个线程分段预先生成马赛克图片
      new FirstThirdThread().start();
      new MiddleThirdThread().start();
      new LaterHalfThread().start();

      // 生成底部的缩略图
      buildThumbnails();
    }
  }

  public void bindListeners() {
    finishButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    finishBackButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.mosaic_finish) {
      saveAndFinish();
    } else if (id == R.id.mosaic_clear) {
      clearCurrentMosaic();
    } else if (id == R.id.finish_back) {
      // Back finishes without setting a result, so the caller gets RESULT_CANCELED.
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mosaic);
    // Views must be bound before initData, which draws into mosaicView and fills
    // thumbnailContainer.
    bindViews();
    initData();
    bindListeners();
  }

  class LaterHalfThread extends Thread {
    @Override public void run() {
      // Starts at twice size/3, so it also takes the remainder left when the size isn't divisible
      // by three.
      for (int i = mosaicPhotos.size() / 3 + mosaicPhotos.size() / 3; i < mosaicPhotos.size(); i++) {
        if (!mosaicPhotos.get(i).isPrepared()) {
          saveMosaicImage(i, MosaicFileStore.newFileName());
        }
      }
    }
  }

  class MiddleThirdThread extends Thread {
    @Override public void run() {
      // Covers indexes from size/3 up to, but not including, twice size/3.
      for (int i = mosaicPhotos.size() / 3; i < mosaicPhotos.size() / 3 + mosaicPhotos.size() / 3;
          i++) {
        if (!mosaicPhotos.get(i).isPrepared()) {
          saveMosaicImage(i, MosaicFileStore.newFileName());
        }
      }
    }
  }

  class FirstThirdThread extends Thread {
    @Override public void run() {
      // The isPrepared check outside the lock only skips work; saveMosaicImage checks again while
      // holding the lock.
      for (int i = 0; i < mosaicPhotos.size() / 3; i++) {
        if (!mosaicPhotos.get(i).isPrepared()) {
          saveMosaicImage(i, MosaicFileStore.newFileName());
        }
      }
    }
  }
}
