/*
 * Builds a read-only treatment-process page from a CaseFile.DetailBean: a header with the overall
 * treatment description and its media files, then one section per process-description entry. The
 * constructor first inflates the page and header in buildPageView. fillDescpSections then fills
 * the header, appends the sections and gathers image URLs into imageUrls. Last, bindImageClicks
 * attaches preview listeners to the ImageViews now present. Video and audio items in the header
 * and in every section open MediaPlayActivity through openMediaPlayer. An image's preview index is
 * its position among the collected ImageViews, so URLs and views must be gathered in the same
 * order.
 */
package com.qualezo.cureproof;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualezo.R;
import com.qualezo.adapter.MediafileAdapter;
import com.qualezo.activity.MediaPlayActivity;
import com.qualezo.activity.ShowExampleActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.Mediafile;
import com.qualezo.bean.StringConstans;
import com.qualezo.editor.SortRichCureDesc;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ExampleTreatmentPage extends PageBase {
    private View pageView;
    private ShowExampleActivity activity;
    private LinearLayout container;
    private SortRichCureDesc headerDesc;
    private CaseFile.DetailBean detail;
    /**
     * Holds media for the header only; each section builds its own local list.
     */
    private ArrayList<Mediafile> mediafiles;
    private String caseNo;
    /**
     * Treatment-process image URLs come first, then each section's in order; every click listener
     * shares this list.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<ImageView> imageViews;
    private View header;

    public ExampleTreatmentPage(ShowExampleActivity activity, CaseFile.DetailBean detail, String caseNo) {
        this.activity = activity;
        this.detail = detail;
        this.caseNo = caseNo;
        // Must run first, because container and headerDesc are created here and the two later
        // steps use them.
        view = buildPageView();
        fillDescpSections();
        // Runs after the sections exist, so their ImageViews can be found.
        bindImageClicks();
    }

    private void openMediaPlayer(String path) {
        Intent intent = new Intent(activity, MediaPlayActivity.class);
        // The isdelete extra is always false here.
        intent.putExtra(StringConstans.MediaPath, path);
        intent.putExtra(StringConstans.isdelete, false);
        activity.startActivity(intent);
    }

    private void fillTreatmentProcess() {
        headerDesc.iconImage.setImageResource(R.drawable.icon_sick_desc);
        List<String> treatmentProcess_list = detail.getTreatmentProcess_list();
        if (treatmentProcess_list != null) {
            for (int i = 0; i < treatmentProcess_list.size(); i++) {
                String content = treatmentProcess_list.get(i);
                // Appending at the current child count keeps list order; entries starting with
                // "http" become images and all others become text.
                int childCount = headerDesc.displayLayout.getChildCount();
                if (content.startsWith("http")) {
                    headerDesc.addImage(childCount, content);
                } else {
                    headerDesc.addDescription(childCount, content);
                }
            }
        }
        mediafiles = new ArrayList<>();
        List<CaseFile.DetailBean.ProcessMultfileListBean> processMultfile_list = detail.getProcessMultfile_list();
        if (processMultfile_list != null) {
            for (int i = 0; i < processMultfile_list.size(); i++) {
                CaseFile.DetailBean.ProcessMultfileListBean mediaFile = processMultfile_list.get(i);
                // Copies image URL, file URL, type and time into a Mediafile for the adapter.
                mediafiles.add(new Mediafile(mediaFile.getImagUrl(), mediaFile.getFileUrl(), mediaFile.getType(), mediaFile.getMultfileTime()));
            }
        }

        // With no media, including a null list, the header's media area is hidden.
        if (mediafiles.size() == 0) {
            headerDesc.mediaLayout.setVisibility(View.GONE);
        } else {
            // The media strip scrolls horizontally, and video and audio selections both go to the
            // same player.
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            MediafileAdapter madapter = new MediafileAdapter(activity, mediafiles);
            headerDesc.mediaList.setLayoutManager(manager);
            headerDesc.mediaList.setAdapter(madapter);
            madapter.setVideoListener(new MediafileAdapter.VideoListener() {
                @Override
                public void onVideoSelected(String videoPath) {
                    openMediaPlayer(videoPath);
                }
            });
            madapter.setAudioListener(new MediafileAdapter.AudioListener() {
                @Override
                public void onAudioSelected(String audioPath) {
                    openMediaPlayer(audioPath);
                }
            });
        }
    }


    public View buildPageView() {
        pageView = View.inflate(activity, R.layout.cureproofinfo_page, null);
        container = pageView.findViewById(R.id.cureproof_container);
        header = View.inflate(activity, R.layout.example_curedesc_header, null);
        headerDesc = header.findViewById(R.id.curedesc_sortrich);
        container.addView(header);
        return pageView;
    }

    /**
     * Fills the header first, then adds one SortRichCureDesc per process-description entry below
     * it, and builds imageUrls last.
     */
    public void fillDescpSections() {
        fillTreatmentProcess();
        List<CaseFile.DetailBean.ProcessDescpListBean> processDescp_list = detail.getProcessDescp_list();
        if (processDescp_list != null) {
            for (int i = 0; i < detail.getProcessDescp_list().size(); i++) {
                SortRichCureDesc sortRichCureDesc = new SortRichCureDesc(activity);
                CaseFile.DetailBean.ProcessDescpListBean processDescpListBean = detail.getProcessDescp_list().get(i);
                // The visit label comes from StringConstans.stateText at i + 1, so entry 0 uses
                // index 1 and entry 1 uses index 2. The array therefore needs at least size + 1
                // entries.
                sortRichCureDesc.titleText.setText("治疗过程（" + StringConstans.stateText[i + 1] + "诊）");
                List<String> descp_list = processDescpListBean.getDescp_list();
                if (descp_list != null) {
                    for (int j = 0; j < descp_list.size(); j++) {
                        String content = descp_list.get(j);
                        int childCount = sortRichCureDesc.displayLayout.getChildCount();
                        if (content.startsWith("http")) {
                            sortRichCureDesc.addImage(childCount, content);
                        } else {
                            sortRichCureDesc.addDescription(childCount, content);
                        }
                    }
                }
                // Each section gets a fresh local list that shadows the header's field, so
                // sections never share media items.
                ArrayList<Mediafile> mediafiles = new ArrayList<>();
                List<CaseFile.DetailBean.ProcessDescpListBean.MultFileListBean> multFile_list = processDescpListBean.getMultFile_list();
                // The adapter is set only for a non-null list; a null list leaves the section's
                // media area as inflated, while an empty one gets an empty adapter.
                if (multFile_list != null) {
                    for (int j = 0; j < multFile_list.size(); j++) {
                        CaseFile.DetailBean.ProcessDescpListBean.MultFileListBean multFileListBean = multFile_list.get(j);
                        mediafiles.add(new Mediafile(multFileListBean.getImagUrl(), multFileListBean.getFileUrl(), multFileListBean.getType(), multFileListBean.getMultfileTime()));
                    }

                    MediafileAdapter mediafileAdapter = new MediafileAdapter(activity, mediafiles);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    sortRichCureDesc.mediaList.setLayoutManager(linearLayoutManager);
                    sortRichCureDesc.mediaList.setAdapter(mediafileAdapter);
                    mediafileAdapter.setVideoListener(new MediafileAdapter.VideoListener() {
                        @Override
                        public void onVideoSelected(String path) {
                            openMediaPlayer(path);
                        }
                    });
                    mediafileAdapter.setAudioListener(new MediafileAdapter.AudioListener() {
                        @Override
                        public void onAudioSelected(String audioPath) {
                            openMediaPlayer(audioPath);
                        }
                    });
                }
                // Sections are appended after the header, in list order.
                container.addView(sortRichCureDesc);
            }
        }

        // Image URLs in display order, used by the photo preview
        ArrayList<String> treatmentimgs = ImageHelper.filterHttpUrls(detail.getTreatmentProcess_list());
        // Header URLs come first, just as the header is first in container.
        imageUrls.addAll(treatmentimgs);

        if (processDescp_list != null) {
            // Sections are walked in the order they were added, so the URL order follows the order
            // on screen.
            for (int i = 0; i < detail.getProcessDescp_list().size(); i++) {
                CaseFile.DetailBean.ProcessDescpListBean processDescpListBean = detail.getProcessDescp_list().get(i);
                List<String> descp_list = processDescpListBean.getDescp_list();
                List<String> processimgs = ImageHelper.filterHttpUrls(descp_list);
                imageUrls.addAll(processimgs);
            }
        }
    }

    /**
     * Collects ImageViews from headerDesc's displayLayout, then from each container child that is
     * a SortRichCureDesc, and binds a preview listener to each.
     */
    public void bindImageClicks() {
        imageViews = new ArrayList<>();
        int childCount = headerDesc.displayLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = headerDesc.displayLayout.getChildAt(i);
            if (child instanceof ImageView) {
                imageViews.add((ImageView) child);
            }
        }
        int containerChildCount = container.getChildCount();
        for (int i = 0; i < containerChildCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof SortRichCureDesc) {
                SortRichCureDesc section = (SortRichCureDesc) child;
                for (int j = 0; j < section.displayLayout.getChildCount(); j++) {
                    View sectionChild = section.displayLayout.getChildAt(j);
                    if (sectionChild instanceof ImageView) {
                        imageViews.add((ImageView) sectionChild);
                    }
                }
            }
        }
        for (int i = 0; i < imageViews.size(); i++) {
            // Each listener captures its own index. With two header images, for example, the first
            // section image opens the preview at position 2.
            final int position = i;
            ImageView iv = imageViews.get(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the preview over the full imageUrls list with the delete button
                    // hidden.
                    PhotoPreviewBuilder.builder().setPhotos(imageUrls).setShowDeleteButton(false).setCurrentItem(position).start(activity);
                }
            });
        }
    }
}
