/*
 * Shows the device's photos, videos or audio in a three-column staggered grid, lets the user pick
 * items and hands the picks back to the hosting activity as its result. The media type given to
 * the constructor chooses which MediaLoader call fills the shared items list and how a tapped item
 * is opened. Confirming photos or audio finishes at once. A chosen or freshly recorded video of at
 * most 180 seconds is first compressed by VideoTransTool, which reports back through handler, and
 * the result is set only after the user accepts the compressed size. Deleting selected files runs
 * on a background thread, then starts a media rescan, and a broadcast receiver closes the progress
 * dialog.
 */
package com.qualezo.mediaselect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualezo.R;
import com.qualezo.bean.VideoTransTool;
import com.qualezo.mediaselect.listener.ConfirmListener;
import com.qualezo.mediaselect.listener.ItemClickListener;
import com.qualezo.mediaselect.listener.ItemSelectListener;
import com.qualezo.mediaselect.helper.ConfirmDialogBuilder;
import com.qualezo.mediaselect.helper.FileDeleter;
import com.qualezo.mediaselect.helper.MediaLoader;
import com.qualezo.mediaselect.helper.SelectionStateSaver;
import com.qualezo.mediaselect.ui.adapter.MediaGridAdapter;
import com.qualezo.photopicker.mosaic.MosaicConstants;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.FileSizeUtil;
import com.qualezo.view.CircleProgressBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class MediaPickerFragment extends Fragment implements View.OnClickListener {

    private MediaGridAdapter mediaAdapter;
    /**
     * Starting limit on how many items may be selected; initViews replaces it with the "MAX_COUNT"
     * intent extra, keeping 1000 when that extra is absent.
     */
    private int maxCount = 1000;
    /**
     * Items already chosen before the picker opened, read from the "selectPhoto" extra and passed
     * to the adapter so they show as selected.
     */
    public List<SelectedMedia> preselected = null;
    MediaScanReceiver scanReceiver;
    IntentFilter scanFilter;
    private TextView selectCountView;
    /**
     * One list instance shared with the adapter; the loaders replace its contents in place, so the
     * adapter keeps seeing the same object.
     */
    private List<MediaItem> items;
    private SelectionStateSaver stateHelper;
    private MediaSelectActivity host;
    private Context context;
    private RelativeLayout okButtonLayout;
    private CircleProgressBar progressBar;
    /**
     * Set by compressVideo to a new file in the video output directory and read back when
     * compression reports MSG_DONE.
     */
    private String outputPath;
    /**
     * The video being compressed; on confirmation its path is replaced with outputPath before it
     * is returned.
     */
    private SelectedMedia selectedMedia;
    private String mediaType = "photo";
    private Dialog compressDialog;
    private ProgressDialog deleteDialog = null;
    /**
     * mediaType must be "photo", "video" or "audio"; any other value makes loadMedia and item taps
     * do nothing.
     */
    public MediaPickerFragment(MediaSelectActivity host ,String mediaType) {

        this.host = host;
        this.mediaType = mediaType;
        
    }
    /**
     * A Handler built without a Looper binds to the thread that creates the fragment. It receives
     * VideoTransTool's compression messages and the messages posted by the delete thread.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VideoTransTool.MSG_START:
                    // MSG_START must arrive before MSG_PROGRESS and MSG_DONE, since those use progressBar and
                    // compressDialog, which are only assigned here.
                    compressDialog=DialogUtil.createVideoCompressDialog(context);
                    progressBar= (CircleProgressBar) compressDialog.findViewById(R.id.progress);
                    break;
                case VideoTransTool.MSG_PROGRESS:
                    // MSG_PROGRESS expects msg.obj to be a boxed Double holding a fraction; it is
                    // scaled to a whole percent, so 0.375 shows as 37.
                    double result= (double) msg.obj;
                    progressBar.setProgress((int) (result*100));
                    break;
                case VideoTransTool.MSG_DONE:
                    compressDialog.dismiss();
                    // If compression left no output file, no confirm dialog appears and only the
                    // selection reset after the switch runs.
                    if(new File(outputPath).exists()){
                        // The size is computed once here and shown in the confirm text.
                        final double fileSize= FileSizeUtil.getFileSize(outputPath,3);
                        final Dialog dialog=DialogUtil.createConfirmDialog(context);
                        TextView tvContent= (TextView) dialog.findViewById(R.id.text_content);
                        // The message states the compressed size and asks whether to upload it.
                        tvContent.setText("视频压缩后的文件大小为"+fileSize+"M,确定上传吗？");
                        Button btn_left= (Button) dialog.findViewById(R.id.btn_left);
                        Button btn_right= (Button) dialog.findViewById(R.id.btn_right);
                        // Cancelling only closes the dialog, so the picker stays open.
                        btn_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Confirming returns a single-item list holding the compressed file,
                        // whatever else had been selected.
                        btn_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                List<SelectedMedia> dataList=new ArrayList<SelectedMedia>();
                                selectedMedia.setPath(outputPath);
                                dataList.add(selectedMedia);
                                finishWithResult(dataList);
                            }
                        });
                    }

                    break;
                case VideoTransTool.MSG_FAILED:
                    if(compressDialog!=null && compressDialog.isShowing()){
                        compressDialog.dismiss();
                    }
                    CaseFileUtils.showToast(context,"哎呀，视频压缩失败了！");
                    break;
            }
            // Runs after every message, whatever its what value, so the selection and the count
            // badge are reset on progress updates and on the delete thread's messages too.
            mediaAdapter.getSelectedItems().clear();
            mediaAdapter.notifyDataSetChanged();
            selectCountView.setText("");
            selectCountView.setVisibility(View.GONE);
        }
    };

    /**
     * Sets RESULT_OK with the chosen items and finishes the activity held in context, so it must
     * only be called once context is set in initViews.
     */
    private void finishWithResult(List<SelectedMedia> dataList) {
        Intent intent = new Intent();
        // Callers read the list under "RESULT_LIST" and the type under "MEDIA_SELECT_TYPE"; the
        // list goes in as a Serializable extra.
        intent.putExtra("RESULT_LIST", (Serializable) dataList);
        intent.putExtra("MEDIA_SELECT_TYPE", mediaType);
        ((Activity)context).setResult( Activity.RESULT_OK, intent);
        ((Activity)context).finish();
    }

    private void initViews(View rootView) {
        // context is the activity itself, which finishWithResult relies on when it casts it to
        // Activity.
        context = getActivity();
        okButtonLayout = (RelativeLayout) rootView.findViewById(R.id.ok_btn_layout);
        okButtonLayout.setOnClickListener(this);
        maxCount = getActivity().getIntent().getIntExtra("MAX_COUNT", 1000);
        preselected = getActivity().getIntent().getParcelableArrayListExtra("selectPhoto");
        selectCountView = (TextView) rootView.findViewById(R.id.show_select_count);
        items = new ArrayList<>();
        stateHelper = new SelectionStateSaver(getActivity());
        // The load callbacks call mediaAdapter.notifyDataSetChanged, so the adapter assigned just
        // below must exist by the time they run.
        loadMedia(mediaType);
        // The anonymous subclass drives the count badge: a positive count shows the number, zero
        // hides the view.
        mediaAdapter = new MediaGridAdapter(getActivity(), items,mediaType) {
            @Override
            public void onSelectedCountChanged(int selectedCount) {

                if (selectedCount > 0) {
                    selectCountView.setVisibility(View.VISIBLE);
                    selectCountView.setText(String.valueOf(selectedCount));
                } else {
                    selectCountView.setVisibility(View.GONE);
                }
            }
        };
        mediaAdapter.setPreselected(preselected);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        // Three columns scrolling vertically; moving items between spans lets the staggered grid
        // fill gaps left by differing cell heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
         //选中删除时触发
        mediaAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onDeleteClick(View view, int position) {
                // This is the adapter's own selection list, handed to deleteFiles by reference
                // rather than copied.
                final List<SelectedMedia> select = mediaAdapter.getSelectedItems();
                // With nothing selected, the delete tap is ignored and no dialog appears.
                if(select.size()>0){
                    ConfirmDialogBuilder.getInstance(getActivity()).setConfirmListener(new ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            deleteFiles(select);
                            dialog.dismiss();
                        }
                    });
                    ConfirmDialogBuilder.getInstance(getActivity()).showDialog(getResources().getString(R.string.delete_select_file), getResources().getString(
                            R.string.message_ok), getResources().getString(R.string.message_cancle));
                }
            }
            @Override
            public void onItemClick(View view, int position, boolean isCamera) {
                // When the grid shows a camera cell first, grid positions run one ahead of the
                // path list, so tapping grid position 4 opens paths index 3.
                if(isCamera==true){
                    position = position-1;
                }
                List<String> paths = mediaAdapter.getPaths();
                switch (mediaType){
                    case "photo":
                        int[] screenLocation = new int[2];
                        view.getLocationOnScreen(screenLocation);
                        // The tapped cell's screen position and size go to the preview so it can
                        // open from where the thumbnail sits.
                        MediaPreviewFragment fragment = MediaPreviewFragment.newInstance(paths, position, screenLocation, view.getWidth(), view.getHeight());
                        ((MediaSelectActivity)getActivity()).showPreview(fragment);
                        break;
                    case "video":
                        try {
                            // The absolute path becomes a file URI handed to whatever app views
                            // the type; any exception, such as no app handling it, is only
                            // printed.
                            Uri uri = Uri.parse("file://" + paths.get(position));
                            Intent intent = new Intent(Intent.ACTION_VIEW );
                            intent.setDataAndType(uri, "video/*");
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case "audio":
                        try {
                            Uri uri = Uri.parse("file://" + paths.get(position));
                            Intent intent = new Intent(Intent.ACTION_VIEW );
                            intent.setDataAndType(uri, "audio/*");
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // 选中文件时触发
        mediaAdapter.setOnItemSelectListener(new ItemSelectListener() {
            @Override
            public boolean onItemSelect(int position, SelectedMedia item, boolean isCheck, int selectedItemCount) {
                // The count after this tap: isCheck true subtracts one, false adds one, so with 5
                // selected and maxCount 5 a tap with isCheck false gives 6 and is refused.
                int tmpCount = selectedItemCount + (isCheck ? -1 : 1);
                // A limit above one caps the count; a limit of one or less means single choice,
                // where picking a new item first clears the previous selection.
                if (maxCount > 1) {
                    if (tmpCount > maxCount) {
                        Toast.makeText(getActivity(), getString(R.string.over_max_count_tips, maxCount), Toast.LENGTH_LONG).show();
                        // Returning false tells the adapter to leave the item's state unchanged.
                        return false;
                    }
                } else {
                    List<SelectedMedia> list = mediaAdapter.getSelectedItems();
                    if (!list.contains(item)) {
                        list.clear();
                        mediaAdapter.notifyDataSetChanged();
                        Log.e("MediaPicker","开始执行");
                    }
                }
                return true;
            }
        });
        // The camera cell starts video recording, whose result arrives in onActivityResult.
        mediaAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordVideo();
            }
        });
        // 删除后刷新
        scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanFilter.addDataScheme("file");
        scanReceiver = new MediaScanReceiver();
        // The receiver is registered here and again in refreshMediaStore; onDestroyView
        // unregisters it from the activity it was registered on.
        getActivity().registerReceiver(scanReceiver, scanFilter);
    }

    /**
     * Starts compression of inPath into a new file; VideoTransTool reports start, progress, done
     * or failure to handler.
     */
    private void compressVideo(String inPath){
        //压缩视频
        VideoTransTool tool=new VideoTransTool(context,handler);

        File outDir =new File(MosaicConstants.VIDEO_OUTPUT_DIR);
        if(!outDir.exists()){
            // mkdirs also creates any missing parent directories of the output directory.
            outDir.mkdirs();
        }
        // The millisecond timestamp is appended directly to VIDEO_OUTPUT_DIR, so that constant has
        // to end with a path separator.
        outputPath=MosaicConstants.VIDEO_OUTPUT_DIR+System.currentTimeMillis()+".mp4";
        Log.e("MediaPicker ","outpath="+outputPath);
        Log.e("MediaPicker ","inpath="+inPath);
        tool.execute(inPath,outputPath);
    }
    /*
     *
     * 删除选中的文件
     */
    private void deleteFiles(final List<SelectedMedia> theSelect) {
        // Decides which rescan path the delete thread takes afterwards.
        final boolean hasKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (theSelect != null && theSelect.size() > 0) {
            deleteDialog = new ProgressDialog(context);
            deleteDialog = ProgressDialog.show(context, "",
                    getResources().getString(R.string.delete_tips));
            // Files are deleted one after another off the UI thread while the progress dialog
            // stays up.
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < theSelect.size(); i++) {
                        FileDeleter.deleteFile(theSelect.get(i).getPath());
                    }
                    if (hasKitKat) {
                        // On KitKat and later the external storage root is rescanned and the
                        // dialog is closed when the scan completes.
                        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, new String[]{null}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                deleteDialog.dismiss();
                                Message msg = new Message();
                                // Only arg1 is set; the handler's switch keys on what, and every
                                // message also triggers the selection reset after it.
                                msg.arg1 = 0;
                                handler.sendMessage(msg);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        // Below KitKat a broadcast asks for a rescan, and MediaScanReceiver closes
                        // the dialog when the scanner reports it has started.
                        refreshMediaStore();
                    }
                }
            }).start();
        }
    }
    /**
     * Registers the scan receiver again, when still attached to an activity, and then broadcasts a
     * mounted event for the external storage root.
     */
    private void refreshMediaStore() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.registerReceiver(scanReceiver, scanFilter);
        }
        context.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));
    }
    /**
     * The three branches differ only in which loader runs; each one replaces the shared items list
     * and refreshes the grid.
     */
    private void loadMedia(String mediaType) {
        switch (mediaType){
            case "photo":
                MediaLoader.loadPhotos(getActivity(), new MediaLoader.MediaLoadCallback() {
                    @Override
                    public void onLoaded(List<MediaItem> itemList) {
                        items.clear();
                        items.addAll(itemList);
                        mediaAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case "video":
                MediaLoader.loadVideos(getActivity(), new MediaLoader.MediaLoadCallback() {
                    @Override
                    public void onLoaded(List<MediaItem> itemList) {
                        items.clear();
                        items.addAll(itemList);
                        mediaAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case "audio":
                MediaLoader.loadAudios(getActivity(), new MediaLoader.MediaLoadCallback() {
                    @Override
                    public void onLoaded(List<MediaItem> itemList) {
                        items.clear();
                        items.addAll(itemList);
                        mediaAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }
    /**
     * 录制视频，最长180秒
     */
    public void recordVideo(){
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 180);
        // Request code 1 is what onActivityResult checks to recognise a finished recording.
        startActivityForResult(takeVideoIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a recording, videos are reloaded and the first item of the new list is taken as
        // the clip to compress.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            MediaLoader.loadVideos(getActivity(), new MediaLoader.MediaLoadCallback() {
                @Override
                public void onLoaded(List<MediaItem> itemList) {
                    MediaItem media = itemList.get(0);
                    String path = media.getPath();
                    selectedMedia=new SelectedMedia(media.getPath(),media.getDuration(),"video");
                    compressVideo(path);
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn_layout:
                if(mediaAdapter!=null) {
                    List<SelectedMedia> dataList=mediaAdapter.getSelectedItems();
                    if(dataList!=null && dataList.size()>0){
                        // Only the first selected item is used for video, since a single
                        // compressed file is returned.
                        selectedMedia=dataList.get(0);
                        // Photos and audio need no compressing: the selection goes back as it is.
                        if(!"video".equals(mediaType)){
                            finishWithResult(dataList);
                            break;
                        }
                        // The duration string is read as minutes and seconds, so "2:45" gives 120
                        // + 45 = 165 and is compressed, while "3:01" gives 181 and is refused;
                        // minute already holds seconds.
                        String[] timeArray=selectedMedia.getDuration().split(":");
                        int minute=Integer.parseInt(timeArray[0])*60;
                        int second=Integer.parseInt(timeArray[1]);
                        // The 180-second cap matches the recording limit in recordVideo.
                        if(minute+second<=180){
                            compressVideo(selectedMedia.getPath());
                        }else {
                            CaseFileUtils.showToast(context,"只能上传3分钟以内的视频哦！");
                        }
                    }else {
                        // With no selection the user is asked to choose a video to upload.
                        CaseFileUtils.showToast(context,"请选择一个要上传的视频");
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across configuration changes, so host, mediaType and the other
        // fields set in the constructor survive.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_media_picker, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the activity it was registered on, skipped when the fragment is already
        // detached.
        if (null != scanReceiver && getActivity() != null) {
            getActivity().unregisterReceiver(scanReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A second unregister attempt; a "Receiver not registered" error, expected when
        // onDestroyView already unregistered, is swallowed, and any other IllegalArgumentException
        // is rethrown.
        if (null != scanReceiver) {
            try {
                getActivity().unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {

                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper writes its state before the superclass saves the fragment's own state.
        stateHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores whatever the helper saved, before the superclass finishes restoring the view.
        stateHelper.restoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }
    /**
     * Closes the delete progress dialog when the media scanner reports it has started; finish
     * broadcasts are received but ignored.
     */
    public class MediaScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                deleteDialog.dismiss();
            }
        }
    }
}
