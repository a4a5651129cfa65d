/*
 * Builds a read-only, scrollable case-record page from a CaseFile.DetailBean: a header with the
 * patient and visit fields and the record description, then one section per return visit. The
 * constructor runs three steps in a fixed order. buildPageView inflates and fills the header.
 * fillReturnVisits appends the visit sections and gathers image URLs into imageUrls.
 * bindImageClicks then scans the finished views for ImageViews. A click opens the photo preview on
 * imageUrls at that image's index, so the URLs and the collected views must follow the same order.
 */
package com.qualezo.cureproof;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.activity.ShowExampleActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.editor.SortRichDisplay;
import com.qualezo.editor.SortRichDisplayExample;
import com.qualezo.editor.SortRichReturnDisplay;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ExampleRecordPage extends PageBase {
    private ShowExampleActivity activity;
    private TextView timeView;
    private TextView nameView, doctorView, hospitalView, departmentView, statusView, genderView, ageView;
    /**
     * Assigned in fillReturnVisits, which must happen before fillReturnVisit reads it by index.
     */
    private List<CaseFile.DetailBean.ReturnVisitListBean> returnVisits;
    private CaseFile.DetailBean detail;
    private View headerView;
    private SortRichDisplayExample headerDisplay;
    private LinearLayout container;
    /**
     * Header image URLs come first, then each visit's in list order; every click listener shares
     * this list.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * An ImageView's index in this list becomes the preview's starting position.
     */
    private ArrayList<ImageView> imageViews;
    private ScrollView scrollView;

    public ExampleRecordPage(ShowExampleActivity activity, CaseFile.DetailBean detail) {
        this.activity = activity;
        this.detail = detail;
        // view, inherited from PageBase, holds the page root; it is built first because the later
        // steps add to and scan container, which buildPageView creates.
        view = buildPageView();
        fillReturnVisits();
        // Runs last, because it only finds ImageViews that already exist in the layouts.
        bindImageClicks();
    }

    /**
     * Fills one return-visit section from returnVisits at index i, which must be within that
     * list's bounds.
     */
    private void fillReturnVisit(int i, SortRichReturnDisplay sortRichDisplay) {
        CaseFile.DetailBean.ReturnVisitListBean returnVisitListBean = returnVisits.get(i);
        String treatmentTime = returnVisitListBean.getTreatmentTime();
        // The label prefix comes from StringConstans.stateText at i + 2, so the first visit (i =
        // 0) uses entry 2 and the second uses entry 3. The array therefore needs at least
        // returnVisits.size() + 2 entries.
        sortRichDisplay.cureProofTime.setText(StringConstans.stateText[i + 2] + "诊时间 : " + treatmentTime);
        sortRichDisplay.cureStateTitle.setText(StringConstans.stateText[i + 2] + "诊诊断凭据");
        String name = returnVisitListBean.getName();
        // Null or empty fields are skipped, which leaves the text the section's layout already
        // shows.
        if (!TextUtils.isEmpty(name)) {
            sortRichDisplay.sickTitle.setText(name);
        }
        String type = returnVisitListBean.getType();
        if (!TextUtils.isEmpty(type)) {
            sortRichDisplay.casenameType.setText(type);
        }
        String cureStatus = returnVisitListBean.getCureStatus();
        if (!TextUtils.isEmpty(cureStatus)) {
            sortRichDisplay.sickStatus.setText(cureStatus);
        }
        String doctor = returnVisitListBean.getDoctor();
        if (!TextUtils.isEmpty(doctor)) {
            sortRichDisplay.cureDoctor.setText(doctor);
        }
        String hospital = returnVisitListBean.getHospital();
        if (!TextUtils.isEmpty(hospital)) {
            sortRichDisplay.cureHospital.setText(hospital);
        }

        List<String> descp_list = returnVisitListBean.getDescp_list();
        if (descp_list != null) {
            for (int j = 0; j < descp_list.size(); j++) {
                String content = descp_list.get(j);
                // Inserting at the current child count appends, so entries keep their list order;
                // for example ["note", "http..."] puts the text at 0 and the image at 1.
                int childCount = sortRichDisplay.contentLayout.getChildCount();
                // An entry starting with "http" is treated as an image URL; anything else is shown
                // as text.
                if (content.startsWith("http")) {
                    sortRichDisplay.addImage(childCount, content);
                } else {
                    sortRichDisplay.addText(childCount, content);
                }
            }
        }
    }
    /**
     * Must run before fillRecordDescp, because fillBasicInfo writes into these views.
     */
    private void bindHeaderViews() {
        nameView = headerView.findViewById(R.id.sick_title);
        doctorView = headerView.findViewById(R.id.cure_doctor);
        hospitalView = headerView.findViewById(R.id.cure_hospital);
        departmentView = headerView.findViewById(R.id.cure_department);
        statusView = headerView.findViewById(R.id.sick_status);
        genderView = headerView.findViewById(R.id.sicker_gender);
        ageView = headerView.findViewById(R.id.sicker_age);
        timeView = headerView.findViewById(R.id.title_cureproof_time);
        headerDisplay = headerView.findViewById(R.id.sortrich_header);
    }

    /**
     * Fills the header's fixed fields, then appends the record description to headerDisplay with
     * the same text-or-image split used for the visit sections.
     */
    private void fillRecordDescp() {
        fillBasicInfo();
        List<String> recordDescp_list = detail.getRecordDescp_list();
        if (recordDescp_list != null) {
            for (int i = 0; i < recordDescp_list.size(); i++) {
                String content = recordDescp_list.get(i);
                Log.e("dev","content="+content);
                int childCount = headerDisplay.displayLayout.getChildCount();
                if (content.startsWith("http")) {
                    headerDisplay.addImage(childCount, content);
                } else {
                    headerDisplay.addDescription(childCount, content);
                }
            }
        }
    }

    private void fillBasicInfo() {
        String  treatmentTime = detail.getTreatmentTime();
        if (!TextUtils.isEmpty(treatmentTime)) {
            timeView.setText(treatmentTime);
        }
        String name = detail.getName();
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        int  age = detail.getAge();
        // An age of zero or below is not shown.
        if(age>0){
            ageView.setText(age+"");
        }
        String sex =detail.getSex();
        if(!TextUtils.isEmpty(sex)){
            genderView.setText(sex+"");
        }
        String hospital = detail.getHospital();
        if (!TextUtils.isEmpty(hospital)) {
            hospitalView.setText(hospital + "");
        }
        String doctor = detail.getDoctor();
        if(!TextUtils.isEmpty(doctor)){
            doctorView.setText(doctor+"");
        }
        String cureStatus = detail.getCureStatus();
        if(!TextUtils.isEmpty(cureStatus)){
            statusView.setText(cureStatus+"");
        }
        String department = detail.getDepartment();
        if(!TextUtils.isEmpty(department)){
            departmentView.setText(department+"");
        }
    }


    public View buildPageView() {
        // The root is a ScrollView, and its container stacks the header and, later, the visit
        // sections.
        scrollView = (ScrollView) View.inflate(activity, R.layout.cureproofinfo_page, null);
        container = scrollView.findViewById(R.id.cureproof_container);
        headerView = View.inflate(activity, R.layout.example_cureproof_header, null);
        bindHeaderViews();
        fillRecordDescp();
        // Added first, so the header stays above the sections that fillReturnVisits appends.
        container.addView(headerView);
        return scrollView;
    }

    /**
     * Appends one SortRichReturnDisplay per return visit and then builds imageUrls, header first
     * and visits after. A null visit list adds no sections and no visit URLs.
     */
    public void fillReturnVisits() {
        returnVisits = detail.getReturnVisit_list();
        if (returnVisits != null) {
            for (int i = 0; i < returnVisits.size(); i++) {
                SortRichReturnDisplay sortRichDisplay = new SortRichReturnDisplay(activity);
                fillReturnVisit(i, sortRichDisplay);
                container.addView(sortRichDisplay);
            }
        }
        // Image URLs in display order, used by the photo preview
        ArrayList<String> headerimgs = ImageHelper.filterHttpUrls(detail.getRecordDescp_list());
        imageUrls.addAll(headerimgs);

        // Visits are walked in the order their sections were added, so the URL order follows the
        // order on screen.
        if (returnVisits != null) {
            for (int i = 0; i < returnVisits.size(); i++) {
                CaseFile.DetailBean.ReturnVisitListBean returnVisitListBean = returnVisits.get(i);
                List<String> descp_list = returnVisitListBean.getDescp_list();
                List<String> returnimgs = ImageHelper.filterHttpUrls(descp_list);
                imageUrls.addAll(returnimgs);
            }
        }

    }

    /**
     * Collects ImageViews from the header's displayLayout, then from each container child that is
     * a SortRichDisplay, and gives each view a preview listener.
     */
    public void bindImageClicks() {
        imageViews = new ArrayList<>();


        int childCount = headerDisplay.displayLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = headerDisplay.displayLayout.getChildAt(i);
            if (child instanceof ImageView) {
                imageViews.add((ImageView) child);
            }

        }

        int containerChildCount = container.getChildCount();
        for (int i = 0; i < containerChildCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof SortRichDisplay) {
                SortRichDisplay section = (SortRichDisplay) child;
                for (int j = 0; j < section.displayLayout.getChildCount(); j++) {
                    View sectionChild = section.displayLayout.getChildAt(j);
                    if (sectionChild instanceof ImageView) {
                        imageViews.add((ImageView) sectionChild);
                    }
                }
            }
        }
        for (int i = 0; i < imageViews.size(); i++) {
            // Each listener captures its own index. With three header images, for example, the
            // first image after them opens the preview at position 3.
            final int position = i;
            ImageView iv = imageViews.get(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets the whole imageUrls list and hides the delete button.
                    PhotoPreviewBuilder.builder().setPhotos(imageUrls).setShowDeleteButton(false).setCurrentItem(position).start(activity);
                }
            });
        }
    }
}
