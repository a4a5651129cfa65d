/*
 * Builds a read-only scrolling page of treatment records from a CaseFile.DetailBean. A header
 * block holds the treatment-process entries and media files, and each ProcessDescp entry gets a
 * block of its own below it. Entries starting with "http" become images and all others become
 * text. The constructor has to run createView, fillContent and setupListeners in that order,
 * because setupListeners scans the views already added to the container. It pairs the nth
 * collected ImageView with the nth entry of imageUrls, and a vertical drag on the page shows or
 * hides the activity's moreLayout.
 */
package com.qualezo.page;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qualezo.R;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.MediaPlayActivity;
import com.qualezo.adapter.MediafileAdapter;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.Mediafile;
import com.qualezo.bean.StringConstans;
import com.qualezo.editor.SortRichCureDesc;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:治疗过程
 */
public class CureDescPage extends PageBase {

    private ScrollView scrollView;
    private LinearLayout container;
    /**
     * Y of the latest ACTION_DOWN on the scroll view, compared with each ACTION_MOVE to decide
     * whether moreLayout is hidden or shown.
     */
    private float touchDownY;
    private SortRichCureDesc header;
    private CaseFileInfoActivity activity;
    private CaseFile.DetailBean detail;
    /**
     * Image views in the order they sit on screen; a view's index here is the index passed to the
     * photo preview.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Media for the header block only; each process block builds its own local list in
     * fillContent.
     */
    private ArrayList<Mediafile> mediaList;
    /**
     * Initialised here because fillContent appends to it before setupListeners hands it to the
     * preview.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * The inherited view field is set from createView before fillContent runs, since fillContent
     * adds blocks into the container that createView creates.
     */
    public CureDescPage(CaseFileInfoActivity activity, CaseFile.DetailBean detail) {
        this.activity = activity;
        this.detail = detail;
        view = createView();
        fillContent();
        setupListeners();
    }

    /**
     * Shared by the video and audio listeners of every block; isdelete false is passed so the
     * player is opened for viewing.
     */
    private void openMediaPlayer(String mediaPath) {
        Intent intent = new Intent(activity, MediaPlayActivity.class);
        intent.putExtra(StringConstans.MediaPath, mediaPath);
        intent.putExtra(StringConstans.isdelete, false);
        activity.startActivity(intent);
    }

    /**
     * Fills the header that createView already attached, first with text and images, then with its
     * horizontal media row.
     */
    private void addTreatmentProcess() {
        header.iconImage.setImageResource(R.drawable.icon_sick_desc);
        List<String> treatmentProcess_list = detail.getTreatmentProcess_list();
        // A null list leaves the header with no entries but still builds its media row.
        if (treatmentProcess_list != null) {
            for (int i = 0; i < treatmentProcess_list.size(); i++) {
                String process = treatmentProcess_list.get(i);
                // Using the current child count as the index appends each entry at the end,
                // keeping list order; after one text and one image, the next entry goes at index
                // 2.
                int index = header.displayLayout.getChildCount();
                // Anything starting with "http" is shown as an image, and continue skips the text
                // branch.
                if (process.startsWith("http")) {
                    header.addImage(index, process);
                    continue;
                }
                header.addDescription(index, process);
            }
        }
        mediaList = new ArrayList<Mediafile>();
        List<CaseFile.DetailBean.ProcessMultfileListBean> processMultfile_list = detail.getProcessMultfile_list();
        if (processMultfile_list != null) {
            for (int i = 0; i < processMultfile_list.size(); i++) {
                CaseFile.DetailBean.ProcessMultfileListBean multfile = processMultfile_list.get(i);
                mediaList.add(new Mediafile(multfile.getImagUrl(), multfile.getFileUrl(), multfile.getType(), multfile.getMultfileTime()));
            }
        }
        // With no media files the whole media row is hidden rather than left empty.
        if (mediaList.size() == 0) {
            header.mediaLayout.setVisibility(View.GONE);
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            // Horizontal orientation makes the media thumbnails scroll sideways.
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            MediafileAdapter mediafileAdapter = new MediafileAdapter(activity, mediaList);
            header.mediaList.setLayoutManager(mLayoutManager);
            header.mediaList.setAdapter(mediafileAdapter);
            // Video and audio both open the same player with the selected path.
            mediafileAdapter.setVideoListener(new MediafileAdapter.VideoListener() {
                @Override
                public void onVideoSelected(String path) {
                    openMediaPlayer(path);
                }
            });
            mediafileAdapter.setAudioListener(new MediafileAdapter.AudioListener() {
                @Override
                public void onAudioSelected(String path) {
                    openMediaPlayer(path);
                }
            });
        }
    }

    public View createView() {
        // Both this page and the return-visit page inflate cureproofinfo_page; header becomes the
        // container's first child, so every later block follows it.
        scrollView = (ScrollView) View.inflate(activity, R.layout.cureproofinfo_page, null);
        container = scrollView.findViewById(R.id.cureproof_container);
        header = (SortRichCureDesc) View.inflate(activity, R.layout.curedesc_header, null);
        container.addView(header);
        return scrollView;
    }

    /**
     * Expects getProcessDescp_list to be non-null, since its size is read directly.
     */
    public void fillContent() {
        addTreatmentProcess();
        for (int i = 0; i < detail.getProcessDescp_list().size(); i++) {
            SortRichCureDesc item = new SortRichCureDesc(activity);
            CaseFile.DetailBean.ProcessDescpListBean process = detail.getProcessDescp_list().get(i);
            // Block i takes stateText[i + 1], so the first block (i = 0) uses element 1; stateText
            // needs at least size + 1 entries.
            item.titleText.setText("治疗过程（" + StringConstans.stateText[i + 1] + "诊）");
            List<String> descp_list = process.getDescp_list();
            if (descp_list != null) {
                for (int j = 0; j < descp_list.size(); j++) {
                    String desc = descp_list.get(j);
                    int index = item.displayLayout.getChildCount();
                    if (desc.startsWith("http")) {
                        item.addImage(index, desc);
                        continue;
                    }
                    item.addDescription(index, desc);
                }
            }
            // Each block gets its own media list and adapter, so blocks never share media.
            ArrayList<Mediafile> list = new ArrayList<Mediafile>();
            List<CaseFile.DetailBean.ProcessDescpListBean.MultFileListBean> multFile_list = process.getMultFile_list();
            if (multFile_list != null) {
                for (int j = 0; j < multFile_list.size(); j++) {
                    CaseFile.DetailBean.ProcessDescpListBean.MultFileListBean multfile = multFile_list.get(j);
                    list.add(new Mediafile(multfile.getImagUrl(), multfile.getFileUrl(), multfile.getType(), multfile.getMultfileTime()));
                }
            }
            if (list.size() == 0) {
                item.mediaLayout.setVisibility(View.GONE);
            } else {
                MediafileAdapter myAdapter = new MediafileAdapter(activity, list);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                item.mediaList.setLayoutManager(mLayoutManager);
                item.mediaList.setAdapter(myAdapter);
                myAdapter.setVideoListener(new MediafileAdapter.VideoListener() {
                    @Override
                    public void onVideoSelected(String path) {
                        openMediaPlayer(path);
                    }
                });
                myAdapter.setAudioListener(new MediafileAdapter.AudioListener() {
                    @Override
                    public void onAudioSelected(String path) {
                        openMediaPlayer(path);
                    }
                });
            }
            // Blocks are appended in list order after the header.
            container.addView(item);
        }
        // URLs are gathered in the same order setupListeners finds image views: header entries
        // first, then each block in turn.
        imageUrls.addAll(ImageHelper.filterHttpUrls(detail.getTreatmentProcess_list()));
        for (int i = 0; i < detail.getProcessDescp_list().size(); i++) {
            imageUrls.addAll(ImageHelper.filterHttpUrls(detail.getProcessDescp_list().get(i).getDescp_list()));
        }
    }

    /**
     * Only SortRichCureDesc children are scanned, and within each one only the ImageView children
     * of displayLayout.
     */
    public void setupListeners() {
        imageViews = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof SortRichCureDesc) {
                SortRichCureDesc item = (SortRichCureDesc) view;
                for (int j = 0; j < item.displayLayout.getChildCount(); j++) {
                    View itemView = item.displayLayout.getChildAt(j);
                    if (itemView instanceof ImageView) {
                        imageViews.add((ImageView) itemView);
                    }
                }
            }
        }
        for (int i = 0; i < imageViews.size(); i++) {
            // A final copy is captured so each listener keeps its own index.
            final int position = i;
            ImageView imageView = imageViews.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets the whole URL list, opens at this view's index and hides
                    // the delete button.
                    PhotoPreviewBuilder.builder()
                            .setPhotos(imageUrls)
                            .setShowDeleteButton(false)
                            .setCurrentItem(position)
                            .start(activity);
                }
            });
        }
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        // Any upward drag hides a visible moreLayout, and a downward drag of more
                        // than 20 px shows it; with a down at 300, a move to 290 hides it, 325
                        // shows it and 315 changes nothing.
                        if (moveY < touchDownY && activity.moreLayout.getVisibility() == View.VISIBLE) {
                            activity.moreLayout.setVisibility(View.GONE);
                        } else if (moveY - touchDownY > 20 && activity.moreLayout.getVisibility() == View.GONE) {
                            activity.moreLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
    }
}
