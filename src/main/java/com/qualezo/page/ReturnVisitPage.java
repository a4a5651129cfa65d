/*
 * Builds the related-records page: a header block for the first visit, then one block per return
 * visit. Each block shows visit details and text and image entries; entries starting with "http"
 * become images. createView fills the header before attaching it, fillContent appends the
 * return-visit blocks and gathers image URLs, and setupListeners then scans the attached blocks
 * for ImageViews. Clicking the nth image opens the preview at the nth URL, and a vertical drag
 * shows or hides the activity's moreLayout.
 */
package com.qualezo.page;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qualezo.R;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.CaseKnowledgeActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.editor.SortRichReturnDisplay;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:相关记录页面
 */
public class ReturnVisitPage extends PageBase {

    private ScrollView scrollView;
    private LinearLayout container;
    /**
     * Y of the latest ACTION_DOWN, compared with each ACTION_MOVE to toggle moreLayout.
     */
    private float touchDownY;
    private SortRichReturnDisplay header;
    private CaseFileInfoActivity activity;
    /**
     * Set in fillContent and read by bindReturnVisit, so bindReturnVisit works only after
     * fillContent has assigned it.
     */
    private List<CaseFile.DetailBean.ReturnVisitListBean> returnVisits;
    private CaseFile.DetailBean detail;
    private ArrayList<ImageView> imageViews;
    /**
     * Filled in fillContent, in the same order that setupListeners collects image views.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * The order of calls matters: setupListeners finds images only in blocks that createView and
     * fillContent have already attached.
     */
    public ReturnVisitPage(CaseFileInfoActivity activity, CaseFile.DetailBean detail) {
        this.activity = activity;
        this.detail = detail;
        view = createView();
        fillContent();
        setupListeners();
    }

    /**
     * Fills a new block from return visit i; each field is set only when its value is non-empty,
     * so empty values keep whatever the layout shows.
     */
    private void bindReturnVisit(int i, SortRichReturnDisplay item) {
        CaseFile.DetailBean.ReturnVisitListBean returnVisit = returnVisits.get(i);
        String visitTime = returnVisit.getTreatmentTime();
        if (!TextUtils.isEmpty(visitTime)) {
            item.cureProofTime.setText(visitTime);
        }
        // Visit i takes stateText[i + 2], so the first return visit uses element 2, while the
        // header's title is fixed in fillHeader.
        item.cureStateTitle.setText(StringConstans.stateText[i + 2] + "诊诊断凭据");
        String sickerName = returnVisit.getName();
        if (!TextUtils.isEmpty(sickerName)) {
            item.sickTitle.setText(sickerName);
        }
        String caseType = returnVisit.getType();
        if (!TextUtils.isEmpty(caseType)) {
            item.casenameType.setText(caseType);
        }
        String sickStatus = returnVisit.getCureStatus();
        if (!TextUtils.isEmpty(sickStatus)) {
            item.sickStatus.setText(sickStatus);
        }
        String doctor = returnVisit.getDoctor();
        if (!TextUtils.isEmpty(doctor)) {
            item.cureDoctor.setText(doctor);
        }
        String department = returnVisit.getDepartment();
        if (!TextUtils.isEmpty(department)) {
            item.cureDepartment.setText(department);
        }
        String hospital = returnVisit.getHospital();
        if (!TextUtils.isEmpty(hospital)) {
            item.cureHospital.setText(hospital);
        }
        List<String> desc = returnVisit.getDescp_list();
        if (desc != null) {
            for (int j = 0; j < desc.size(); j++) {
                String info = desc.get(j);
                // The index is the current child count, so entries are appended in list order.
                int index = item.contentLayout.getChildCount();
                // Entries starting with "http" become images, and continue skips the text branch.
                if (info.startsWith("http")) {
                    item.addImage(index, info);
                    continue;
                }
                item.addText(index, info);
            }
        }
    }

    /**
     * Called from createView before the header is added to the container; the visit details come
     * first, then the record description entries.
     */
    private void fillRecordDescp() {
        fillHeader();
        List<String> recordDescpList = detail.getRecordDescp_list();
        if (recordDescpList != null) {
            for (int i = 0; i < recordDescpList.size(); i++) {
                String desc = recordDescpList.get(i);
                int index = header.contentLayout.getChildCount();
                if (desc.startsWith("http")) {
                    header.addImage(index, desc);
                    continue;
                }
                header.addText(index, desc);
            }
        }
    }

    private void fillHeader() {
        // The gender row and its divider are made visible only in the header, not in the
        // return-visit blocks.
        header.genderLayout.setVisibility(View.VISIBLE);
        header.genderLayoutDivider.setVisibility(View.VISIBLE);
        header.cureStateTitle.setText("一诊诊断凭据");
        String visitTime = detail.getTreatmentTime();
        if (!TextUtils.isEmpty(visitTime)) {
            header.cureProofTime.setText(visitTime);
        }
        // final so the click listener can capture it; only the header's name is tinted and opens
        // CaseKnowledgeActivity with the name as "title".
        final String sickerName = detail.getName();
        if (!TextUtils.isEmpty(sickerName)) {
            header.sickTitle.setText(sickerName + "");
            header.sickTitle.setTextColor(0xff03b5e5);
            header.sickTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, CaseKnowledgeActivity.class).putExtra("title", sickerName));
                }
            });
        }
        String caseType = detail.getType();
        if (!TextUtils.isEmpty(caseType)) {
            header.casenameType.setText(caseType + "");
        }
        int age = detail.getAge();
        // An age of zero or below leaves the age field unset.
        if (age > 0) {
            header.sickerAge.setText(age + "");
        }
        String sex = detail.getSex();
        if (!TextUtils.isEmpty(sex)) {
            header.sickerGender.setText(sex + "");
        }
        String hospital = detail.getHospital();
        if (!TextUtils.isEmpty(hospital)) {
            header.cureHospital.setText(hospital + "");
        }
        String doctor = detail.getDoctor();
        if (!TextUtils.isEmpty(doctor)) {
            header.cureDoctor.setText(doctor + "");
        }
        String department = detail.getDepartment();
        if (!TextUtils.isEmpty(department)) {
            header.cureDepartment.setText(department + "");
        }
        String sickStatus = detail.getCureStatus();
        // A status of "未知" is skipped in the same way as an empty one.
        if (!TextUtils.isEmpty(sickStatus) && !"未知".equals(sickStatus)) {
            header.sickStatus.setText(sickStatus + "");
        }
    }

    public View createView() {
        // header is filled here and then attached as the container's first child, ahead of every
        // return-visit block.
        scrollView = (ScrollView) View.inflate(activity, R.layout.cureproofinfo_page, null);
        container = scrollView.findViewById(R.id.cureproof_container);
        header = (SortRichReturnDisplay) View.inflate(activity, R.layout.cureproof_header, null);
        fillRecordDescp();
        container.addView(header);
        return scrollView;
    }

    public void fillContent() {
        // Expects getReturnVisit_list to be non-null, since its size is read directly.
        returnVisits = detail.getReturnVisit_list();
        for (int i = 0; i < returnVisits.size(); i++) {
            SortRichReturnDisplay item = new SortRichReturnDisplay(activity);
            bindReturnVisit(i, item);
            container.addView(item);
        }
        // URLs are gathered as header entries first, then each visit in list order, matching the
        // order of the view scan in setupListeners.
        imageUrls.addAll(ImageHelper.filterHttpUrls(detail.getRecordDescp_list()));
        for (int i = 0; i < returnVisits.size(); i++) {
            imageUrls.addAll(ImageHelper.filterHttpUrls(returnVisits.get(i).getDescp_list()));
        }
    }

    public void setupListeners() {
        imageViews = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            // Only SortRichReturnDisplay children are scanned, and within each one only the
            // ImageView children of contentLayout.
            if (view instanceof SortRichReturnDisplay) {
                SortRichReturnDisplay item = (SortRichReturnDisplay) view;
                for (int j = 0; j < item.contentLayout.getChildCount(); j++) {
                    View itemView = item.contentLayout.getChildAt(j);
                    if (itemView instanceof ImageView) {
                        imageViews.add((ImageView) itemView);
                    }
                }
            }
        }
        for (int i = 0; i < imageViews.size(); i++) {
            // A final copy is captured so each listener opens the preview at its own index.
            final int position = i;
            ImageView imageView = imageViews.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets the whole URL list, starts at the clicked index and hides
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
                        // An upward drag hides a visible moreLayout, and a downward drag of more
                        // than 20 px shows a hidden one; with a down at 100, a move to 115 does
                        // nothing and a move to 125 shows it.
                        if (moveY < touchDownY && activity.moreLayout.getVisibility() == View.VISIBLE) {
                            activity.moreLayout.setVisibility(View.GONE);
                        } else if (moveY - touchDownY > 20 && activity.moreLayout.getVisibility() == View.GONE) {
                            activity.moreLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // The event is not consumed, so the ScrollView keeps scrolling normally.
                return false;
            }
        });
    }
}
