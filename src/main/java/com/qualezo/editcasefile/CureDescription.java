/*
 * Builds an editable page for a case file's treatment descriptions as a ListView. A header shows
 * the main description, made of text and image entries plus a media grid, from detail. Each list
 * row shows one follow-up entry from processList. A footer holds the add button. Every edit is
 * done in EditCureDescActivity, started for a result with a position code. updateProcess takes
 * such a code and content, with -2 for the header, -1 for a new entry, or a row index, and applies
 * it. The constructor's order matters because later steps use the views that createView binds.
 */
package com.qualezo.editcasefile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualezo.R;
import com.qualezo.adapter.MediafileAdapter;
import com.qualezo.activity.CaseFileEditActivity;
import com.qualezo.activity.EditCureDescActivity;
import com.qualezo.activity.MediaPlayActivity;
import com.qualezo.bean.CaseFile.DetailBean;
import com.qualezo.bean.Mediafile;
import com.qualezo.bean.StringConstans;
import com.qualezo.callback.ListIndexCallback;
import com.qualezo.editor.CureDescDisplay;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.InputValidator;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 治疗描述
 */

public class CureDescription extends PageBase implements View.OnClickListener {

    /**
     * Follow-up entries shown as list rows; read from detail once in createView, then added to or
     * replaced by updateProcess.
     */
    private List<DetailBean.ProcessDescpListBean> processList;
    private ListView listView;
    private View headerView;
    /**
     * Looked up in the footer layout; hidden once at least one follow-up entry exists.
     */
    private LinearLayout headerPart;
    private View footerView;
    private CureDescAdapter adapter;
    private LinearLayout headerEditButton;
    private LinearLayout addButton;
    public DetailBean detail;
    private CureDescDisplay headerEditor;
    private CaseFileEditActivity activity;
    /**
     * Rebuilt from detail on every showDescriptions call and handed to the header's media adapter.
     */
    private ArrayList<Mediafile> mediaFiles;

    /**
     * createView must run first: initAdapter needs listView and headerEditor, and bindListeners
     * needs headerEditButton and addButton, all set there.
     */
    public CureDescription(CaseFileEditActivity activity, DetailBean detailBean) {
        this.detail = detailBean;
        this.activity = activity;
        view = createView();
        initAdapter();
        bindListeners();
    }

    /**
     * Copies an edited header entry back into detail: its description list, write time, and each
     * media item converted field by field into the detail's media type. It then redraws the
     * header. The entry's media list must be non-null.
     */
    private void applyProcess(DetailBean.ProcessDescpListBean bean) {
        detail.setTreatmentProcess_list(bean.getDescp_list());
        detail.setDescpTime(bean.getWriteTime());
        List<DetailBean.ProcessDescpListBean.MultFileListBean> multFile_list = bean.getMultFile_list();
        List<DetailBean.ProcessMultfileListBean> processMultfileListBeans = new ArrayList<>();
        for (DetailBean.ProcessDescpListBean.MultFileListBean multFileListBean : multFile_list) {
            DetailBean.ProcessMultfileListBean processMultfileListBean = new DetailBean.ProcessMultfileListBean(
                    multFileListBean.getImagUrl(),
                    multFileListBean.getFileUrl(),
                    multFileListBean.getType(),
                    multFileListBean.getMultfileTime()
            );
            processMultfileListBeans.add(processMultfileListBean);
        }
        detail.setProcessMultfile_list(processMultfileListBeans);
        showDescriptions(detail.getTreatmentProcess_list());
    }

    /**
     * The position uses the same codes updateProcess switches on: -2 for the header, -1 for a new
     * entry, otherwise a row index.
     */
    private void openEditor(DetailBean.ProcessDescpListBean processDescpListBean, int position) {
        Intent intent = new Intent(activity, EditCureDescActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(StringConstans.CureDesc_Position, position);
        bundle.putParcelable(StringConstans.CureDesc, processDescpListBean);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, StringConstans.CureDesc_Request);
    }

    private void openMedia(String url) {
        Intent intent = new Intent(activity, MediaPlayActivity.class);
        intent.putExtra(StringConstans.MediaPath, url);
        intent.putExtra(StringConstans.isdelete, false);
        activity.startActivity(intent);
    }

    private void showDescriptions(List<String> descriptions) {
        if (descriptions != null) {
            headerEditor.clearImages();
            for (int i = 0; i < descriptions.size(); i++) {
                String data = descriptions.get(i);
                // The index is read on each pass, so every item is appended after the ones already
                // added.
                int childCount = headerEditor.imageContainer.getChildCount();
                if (data.startsWith("http")) {
                    headerEditor.addImage(childCount, data);
                } else {
                    headerEditor.addText(childCount, data);
                }
            }
        }
        mediaFiles = new ArrayList<>();
        List<DetailBean.ProcessMultfileListBean> detailList = detail.getProcessMultfile_list();
        if (detailList != null) {
            Log.e("zwc", "设置的多媒体数据="+detailList.toString());
            for (int i = 0; i < detailList.size(); i++) {
                DetailBean.ProcessMultfileListBean bean = detailList.get(i);
                Mediafile mediafile = new Mediafile(bean.getImagUrl(), bean.getFileUrl(), bean.getType(), bean.getMultfileTime());
                mediaFiles.add(mediafile);
            }
        }
        // The media area is shown only when there is at least one item.
        if (mediaFiles.size() != 0) {
            headerEditor.mediaView.setVisibility(View.VISIBLE);
        } else {
            headerEditor.mediaView.setVisibility(View.GONE);
        }
        // The grid has three columns laid out vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        MediafileAdapter mediaAdapter = new MediafileAdapter(activity, mediaFiles);
        headerEditor.mediaRecycler.setLayoutManager(layoutManager);
        headerEditor.mediaRecycler.setAdapter(mediaAdapter);
        // Video and audio taps both open the same player with the item's path.
        mediaAdapter.setVideoListener(new MediafileAdapter.VideoListener() {
            @Override
            public void onVideoSelected(String path) {
                openMedia(path);
            }
        });
        mediaAdapter.setAudioListener(new MediafileAdapter.AudioListener() {
            @Override
            public void onAudioSelected(String path) {
                openMedia(path);
            }
        });
    }

    /**
     * This only ever hides the part; no branch makes it visible again.
     */
    private void updateHeaderVisibility() {
        if (processList.size() != 0) {
            headerPart.setVisibility(View.GONE);
        }
    }

    private void bindHeaderViews() {
        headerEditButton = (LinearLayout) headerView.findViewById(R.id.header_cureedit);
        headerEditor = (CureDescDisplay) headerView.findViewById(R.id.header_editor);
    }

    /**
     * Header and footer are added here, before initAdapter sets the adapter on the list.
     */
    public View createView() {
        listView = (ListView) View.inflate(activity, R.layout.curedescription_page, null);
        headerView = View.inflate(activity, R.layout.curedesc_layout_header, null);
        bindHeaderViews();
        processList = detail.getProcessDescp_list();
        footerView = View.inflate(activity, R.layout.curedesc_layout_foot, null);
        addButton = (LinearLayout) footerView.findViewById(R.id.cureprocess_add);
        headerPart = (LinearLayout) footerView.findViewById(R.id.header_part);
        updateHeaderVisibility();
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        return listView;
    }

    /**
     * For -1 the entry is appended and the footer part may be hidden. Any other value replaces the
     * entry at that index, and List.set throws if the index is out of range. The list is refreshed
     * only once the adapter exists.
     */
    public void updateProcess(int position, DetailBean.ProcessDescpListBean content) {
        switch (position) {
            case -2:
                applyProcess(content);
                break;
            case -1:
                processList.add(content);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    updateHeaderVisibility();
                }
                break;
            default:
                processList.set(position, content);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Draws the header from detail before the adapter is attached.
     */
    public void initAdapter() {
        showDescriptions(detail.getTreatmentProcess_list());
        adapter = new CureDescAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Both buttons route to onClick. Tapping a header picture opens a preview at that picture's
     * index, without a delete button.
     */
    public void bindListeners() {
        headerEditButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        headerEditor.setOnPreViewPictureListener(new ListIndexCallback() {
            @Override
            public void onItemsReceived(ArrayList<String> list, int index) {
                PhotoPreviewBuilder.builder().setPhotos(list).setShowDeleteButton(false).setCurrentItem(index).start(activity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rebuilds a single entry from detail, converting its media back into the entry's
            // media type, which is the reverse of applyProcess. It is sent with -2 so that the
            // result updates the header.
            case R.id.header_cureedit:
                List<DetailBean.ProcessDescpListBean.MultFileListBean> fileList = new ArrayList<>();
                List<DetailBean.ProcessMultfileListBean> multfileListBeens = detail.getProcessMultfile_list();
                if (multfileListBeens != null) {
                    for (DetailBean.ProcessMultfileListBean item : multfileListBeens) {
                        fileList.add(new DetailBean.ProcessDescpListBean.MultFileListBean(
                                item.getImagUrl(),
                                item.getFileUrl(),
                                item.getType(),
                                item.getMultfileTime()));
                    }
                }
                openEditor(new DetailBean.ProcessDescpListBean(
                        1,
                        detail.getId(),
                        detail.getDescpTime(),
                        detail.getTreatmentProcess_list(),
                        fileList), -2);
                break;
            // A new entry's first argument is the current count plus 2, so it is 2 with no entries
            // and 5 with three. Once entries exist, the last one's write time and description must
            // pass InputValidator before another can be added.
            case R.id.cureprocess_add:
                if (processList.size() == 0) {
                    openEditor(new DetailBean.ProcessDescpListBean(processList.size()+2, detail.getId()), -1);
                } else if (processList.size() > 0) {
                    DetailBean.ProcessDescpListBean processDescpListBean = processList.get(processList.size()-1);
                    if (InputValidator.validateTreatmentDescription(activity, processDescpListBean.getWriteTime(), processDescpListBean.getDescp()))
                    openEditor(new DetailBean.ProcessDescpListBean(processList.size()+2, detail.getId()), -1);
                }
                break;
        }
    }

    /**
     * Rows are rebuilt from processList by position; getItem and getItemId return fixed values.
     */
    class CureDescAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return processList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and holder, so nothing set on an earlier row carries
            // over.
            View view = View.inflate(activity, R.layout.curedesc_item, null);
            ViewHolder holder = new ViewHolder(view);
            // The label reads stateText one past the position, so row 0 uses stateText[1]; the
            // array must be longer than the row count.
            holder.cureRank.setText("(" + StringConstans.stateText[position+1] + "诊)");
            final DetailBean.ProcessDescpListBean bean = processList.get(position);
            final List<String> descriptions = bean.getDescp_list();
            // Uses the same http-prefix rule as the header to split images from text.
            if (descriptions != null) {
                holder.curedescEditor.clearImages();
                for (int i = 0; i < descriptions.size(); i++) {
                    String data = descriptions.get(i);
                    int childCount = holder.curedescEditor.imageContainer.getChildCount();
                    if (data.startsWith("http")) {
                        holder.curedescEditor.addImage(childCount, data);
                    } else {
                        holder.curedescEditor.addText(childCount, data);
                    }
                }
            }
            // Row media come from the entry's own list. The grid is set up only when that list is
            // non-empty; otherwise the media area keeps its layout default.
            final ArrayList<Mediafile> mediaFiles = new ArrayList<>();
            List<DetailBean.ProcessDescpListBean.MultFileListBean> multFileList = bean.getMultFile_list();
            if (multFileList != null) {
                for (int i = 0; i < multFileList.size(); i++) {
                    DetailBean.ProcessDescpListBean.MultFileListBean item = multFileList.get(i);
                    Mediafile mediafile = new Mediafile(item.getImagUrl(), item.getFileUrl(), item.getType(), item.getMultfileTime());
                    mediaFiles.add(mediafile);
                }
                if (mediaFiles.size() != 0) {
                    holder.curedescEditor.mediaView.setVisibility(View.VISIBLE);
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                    layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
                    MediafileAdapter mediaAdapter = new MediafileAdapter(activity, mediaFiles);
                    holder.curedescEditor.mediaRecycler.setLayoutManager(layoutManager);
                    holder.curedescEditor.mediaRecycler.setAdapter(mediaAdapter);
                    mediaAdapter.setVideoListener(new MediafileAdapter.VideoListener() {
                        @Override
                        public void onVideoSelected(String path) {
                            openMedia(path);
                        }
                    });
                    mediaAdapter.setAudioListener(new MediafileAdapter.AudioListener() {
                        @Override
                        public void onAudioSelected(String path) {
                            openMedia(path);
                        }
                    });
                }
            }
            // Sends this entry with its row index, so the result replaces it in updateProcess's
            // default branch.
            holder.curedescEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditor(bean, position);
                }
            });
            holder.curedescEditor.setOnPreViewPictureListener(new ListIndexCallback() {
                @Override
                public void onItemsReceived(ArrayList<String> list, int index) {
                    PhotoPreviewBuilder.builder().setPhotos(list).setShowDeleteButton(false).setCurrentItem(index).start(activity);
                }
            });
            return view;
        }

        /**
         * These fields are filled by the generated binding class when ButterKnife.bind runs.
         */
        class ViewHolder {

            @BindView(R.id.cure_rank)
            TextView cureRank;
            @BindView(R.id.curedesc_editor)
            CureDescDisplay curedescEditor;
            @BindView(R.id.curedesc_edit)
            LinearLayout curedescEdit;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
