/*
 * Shows a case record as a ListView: a header with the main diagnosis fields and description, one
 * row per return visit, and a footer that adds a visit. The constructor inflates and binds the
 * views, renders the header from detail, attaches the adapter over detail's return-visit list, and
 * then wires the click listeners. This order matters because each step uses fields set by the one
 * before. Edits are sent to EditHeaderProofActivity with a position code: -2 for the header, -1
 * for a new visit, or a row index. applyVisitUpdate takes a bean with the same codes and updates
 * detail or the list.
 */
package com.qualezo.editcasefile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualezo.R;
import com.qualezo.activity.CaseFileEditActivity;
import com.qualezo.activity.EditHeaderProofActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.CaseFile.DetailBean.ReturnVisitListBean;
import com.qualezo.bean.StringConstans;
import com.qualezo.callback.ListIndexCallback;
import com.qualezo.editor.CureProofDisplay;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.InputValidator;

import java.util.ArrayList;
import java.util.List;

public class CureProof extends PageBase {
    public CaseFileEditActivity activity;
    public CaseFile.DetailBean detail;
    /**
     * Holds whatever detail.getReturnVisit_list() returned in setupList, and stays null until
     * setupList runs; the adapter and footer read it directly.
     */
    public List<ReturnVisitListBean> returnVisitList;
    public CureStateAdapter adapter;
    private TextView sickTitleView;
    private TextView casenameTypeView;
    private TextView cureDoctorView;
    private TextView cureHospitalView;
    private TextView sickStatusView;
    private TextView sickerGenderView;
    private TextView cureDepartmentView;
    private TextView sickerAgeView;
    private TextView cureTimeView;
    private View headerView;
    private View footerView;
    /**
     * The header's description view, which renderDetail clears and refills.
     */
    public CureProofDisplay display;
    private View editCureProofView;
    public ListView listView;

    public CureProof(CaseFileEditActivity activity, CaseFile.DetailBean detail) {
        this.activity = activity;
        this.detail = detail;
        // createListView must run first, since setupList and setupListeners use listView,
        // headerView, footerView and the header views that bindViews looks up.
        view = createListView();
        setupList();
        setupListeners();
    }

    /**
     * Overwrites every header field of detail, including the description list, with the edited
     * bean's values, then re-renders. The id is left unchanged. An empty value still overwrites
     * detail, but renderDetail then leaves the earlier text showing for it.
     */
    private void copyVisitToDetail(CaseFile.DetailBean.ReturnVisitListBean
                                           returnVisitListBean) {
        detail.setName(returnVisitListBean.getName());
        detail.setDoctor(returnVisitListBean.getDoctor());
        detail.setHospital(returnVisitListBean.getHospital());
        detail.setType(returnVisitListBean.getType());
        detail.setDepartment(returnVisitListBean.getDepartment());
        detail.setSex(returnVisitListBean.getSex());
        detail.setAge(returnVisitListBean.getAge());
        detail.setTreatmentTime(returnVisitListBean.getTreatmentTime());
        detail.setCureStatus(returnVisitListBean.getCureStatus());
        detail.setRecordDescp_list(returnVisitListBean.getDescp_list());
        renderDetail();
    }

    /**
     * Only empty fields are filled from detail, so a new visit starts with the header's name,
     * doctor, type, hospital, department and status, while values already on the bean are kept.
     * Sex, age, treatment time and description are not copied. The bean is changed in place before
     * the editor opens.
     */
    private void fillMissingAndEdit(CaseFile.DetailBean.ReturnVisitListBean visitBean, int index) {
        if (TextUtils.isEmpty(visitBean.getName())) {
            visitBean.setName(detail.getName());
        }
        if (TextUtils.isEmpty(visitBean.getDoctor())) {
            visitBean.setDoctor(detail.getDoctor());
        }
        if (TextUtils.isEmpty(visitBean.getType())) {
            visitBean.setType(detail.getType());
        }
        if (TextUtils.isEmpty(visitBean.getHospital())) {
            visitBean.setHospital(detail.getHospital());
        }
        if (TextUtils.isEmpty(visitBean.getDepartment())) {
            visitBean.setDepartment(detail.getDepartment());
        }
        if (TextUtils.isEmpty(visitBean.getCureStatus())) {
            visitBean.setCureStatus(detail.getCureStatus());
        }

        // The index travels with the bean, using the same codes that applyVisitUpdate switches on.
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringConstans.CureProof, visitBean);
        bundle.putInt(StringConstans.CureProof_Position, index);
        Intent intent = new Intent(activity, EditHeaderProofActivity.class)
                .putExtras(bundle);
        activity.startActivityForResult(intent, StringConstans.CureProof_Request);
    }

    /**
     * Opens the same editor as fillMissingAndEdit but sends the bean unchanged.
     */
    private void startEditProof(CaseFile.DetailBean.ReturnVisitListBean visitBean, int index) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringConstans.CureProof, visitBean);
        bundle.putInt(StringConstans.CureProof_Position, index);
        Intent intent = new Intent(activity, EditHeaderProofActivity.class)
                .putExtras(bundle);
        activity.startActivityForResult(intent, StringConstans.CureProof_Request);
    }

    /**
     * headerView must already be inflated. The footer is inflated here as well, because setupList
     * attaches it and setupListeners gives it a listener.
     */
    private void bindViews() {
        sickTitleView = headerView.findViewById(R.id.sick_title);
        casenameTypeView = headerView.findViewById(R.id.casename_type);
        cureDoctorView = headerView.findViewById(R.id.cure_doctor);
        cureHospitalView = headerView.findViewById(R.id.cure_hospital);
        sickStatusView = headerView.findViewById(R.id.sick_status);
        sickerGenderView = headerView.findViewById(R.id.sicker_gender);
        cureDepartmentView = headerView.findViewById(R.id.cure_department);
        sickerAgeView = headerView.findViewById(R.id.sicker_age);
        cureTimeView = headerView.findViewById(R.id.cure_time);
        editCureProofView = headerView.findViewById(R.id.edit_cureProof);
        footerView = View.inflate(activity, R.layout.curestate_foot_item, null);
        display = headerView.findViewById(R.id.editor);
    }

    /**
     * Each text view is set only when its value is non-empty, and age only when above zero, so a
     * cleared value leaves the earlier text on screen. The cure status is also skipped when it
     * equals the literal compared below.
     */
    private void renderDetail() {
        String name = detail.getName();
        if (!TextUtils.isEmpty(name)) {
            sickTitleView.setText("" + name);
        }
        String doctor = detail.getDoctor();
        if (!TextUtils.isEmpty(doctor)) {
            cureDoctorView.setText("" + doctor);
        }
        String type = detail.getType();
        if (!TextUtils.isEmpty(type)) {
            casenameTypeView.setText("" + type);
        }
        String hospital = detail.getHospital();
        if (!TextUtils.isEmpty(hospital)) {
            cureHospitalView.setText("" + hospital);
        }
        String department = detail.getDepartment();
        if (!TextUtils.isEmpty(department)) {
            cureDepartmentView.setText("" + department);
        }
        int age = detail.getAge();
        if (age > 0) {
            sickerAgeView.setText("" + age);
        }
        String sex = detail.getSex();
        if (!TextUtils.isEmpty(sex)) {
            sickerGenderView.setText("" + sex);
        }
        String treatmentTime = detail.getTreatmentTime();
        if (!TextUtils.isEmpty(treatmentTime)) {
            cureTimeView.setText("" + treatmentTime);
        }
        String cureStatus = detail.getCureStatus();
        if (!TextUtils.isEmpty(cureStatus) && !"未知".equals(cureStatus)) {
            sickStatusView.setText("" + cureStatus);
        }
        // Clearing first keeps a re-render after copyVisitToDetail from appending the description
        // a second time.
        display.imageContainer.removeAllViews();
        List<String> list = detail.getRecordDescp_list();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                // The insert index is the container's child count at this step, so each item lands
                // after everything the earlier calls added, keeping list order.
                int index = display.imageContainer.getChildCount();
                // Strings starting with "http" go to addImage and all others to addText.
                if (item.startsWith("http")) {
                    display.addImage(index, item);
                } else {
                    display.addText(index, item);
                }
            }
        }
    }

    /**
     * Returns the ListView rather than the inflated page root, which is not kept. headerView is
     * assigned before bindViews because bindViews reads from it.
     */
    public View createListView() {
        View view = View.inflate(activity, R.layout.cureproof_page, null);
        listView = (ListView) view.findViewById(R.id.listview);
        headerView = View.inflate(activity, R.layout.curestate_header, null);
        bindViews();
        return listView;
    }

    // -2 updates the header record, -1 appends a new visit, otherwise replaces the visit at that position
    public void applyVisitUpdate(int position, CaseFile.DetailBean.ReturnVisitListBean resultBean) {
        switch (position) {
            case -2:
                // copyVisitToDetail re-renders the header itself, so no adapter refresh is needed
                // here.
                copyVisitToDetail(resultBean);
                break;
            case -1:
                // returnVisitList must already be set by setupList, or this call throws.
                returnVisitList.add(resultBean);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                // position must be a valid index into returnVisitList, otherwise set throws
                // IndexOutOfBoundsException.
                returnVisitList.set(position, resultBean);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Header and footer are added before setAdapter, which older ListView versions require. The
     * adapter reads returnVisitList on every call, so later changes show after
     * notifyDataSetChanged.
     */
    public void setupList() {
        renderDetail();
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        returnVisitList = detail.getReturnVisit_list();
        adapter = new CureStateAdapter();
        listView.setAdapter(adapter);
    }

    public void setupListeners() {
        editCureProofView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header bean gets 1 as its first argument plus detail's current values and
                // description list, and -2 marks it as the header edit.
                ReturnVisitListBean visitBean = new ReturnVisitListBean(1,
                        detail.getId(),
                        detail.getName(),
                        detail.getDoctor(),
                        detail.getType(),
                        detail.getHospital(),
                        detail.getDepartment(),
                        detail.getSex(),
                        detail.getAge(),
                        detail.getTreatmentTime(),
                        detail.getCureStatus(),
                        detail.getRecordDescp_list());
                startEditProof(visitBean, -2);
            }
        });

        // Tapping an image opens a preview with no delete button, starting at the tapped index.
        display.setOnPreViewPictureListener(new ListIndexCallback() {
            @Override
            public void onItemsReceived(ArrayList<String> imagePath, int index) {
                PhotoPreviewBuilder.builder().setPhotos(imagePath).setShowDeleteButton(false)
                        .setCurrentItem(index).start(activity);
            }
        });

        // A visit is added only after the previous entry passes validation. With no visits, the
        // header record is checked by the detailed validator, which also covers sex, age and
        // department; otherwise the last visit is checked.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnVisitList.size() == 0) {
                    boolean flag = InputValidator.validateDiseaseRecordDetailed(activity,
                            detail.getName(),
                            detail.getType(),
                            detail.getCureStatus(),
                            detail.getDoctor(),
                            detail.getHospital(),
                            detail.getSex(),
                            "" + detail.getAge(),
                            "" + detail.getDepartment(),
                            detail.getTreatmentTime());
                    if (flag) {
                        int size = detail.getReturnVisit_list().size();
                        // The first argument is the visit count plus 2: with no visits it is 2,
                        // and with 3 visits it would be 5. The header bean uses 1.
                        ReturnVisitListBean visitBean = new ReturnVisitListBean(size + 2, detail.getId());
                        // -1 makes applyVisitUpdate append the edited bean rather than replace a
                        // row.
                        fillMissingAndEdit(visitBean, -1);
                    }
                } else if (returnVisitList.size() > 0) {
                    // Only the last visit is validated; earlier visits are not rechecked.
                    ReturnVisitListBean visitBean = returnVisitList.get(returnVisitList.size() - 1);
                    boolean flag = InputValidator.validateDiseaseRecord(activity,
                            visitBean.getName(),
                            visitBean.getType(),
                            visitBean.getCureStatus(),
                            visitBean.getDoctor(),
                            visitBean.getHospital(),
                            visitBean.getTreatmentTime(),
                            visitBean.getDepartment());

                    if (flag) {
                        int size = detail.getReturnVisit_list().size();
                        ReturnVisitListBean newVisitBean = new ReturnVisitListBean(size + 2, detail.getId());
                        fillMissingAndEdit(newVisitBean, -1);
                    }
                }
            }
        });
    }

    /**
     * getCount reads returnVisitList.size() each time, so the list must be non-null once this
     * adapter is set on the ListView.
     */
    class CureStateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return returnVisitList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row and ViewHolder are built on every call and convertView is not reused, so
            // no text or listeners from another row carry over. That is why fields left empty
            // below need no reset.
            convertView = View.inflate(activity, R.layout.curestate_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);

            final ReturnVisitListBean visitBean =
                    returnVisitList.get(position);

            // The label is the stateTextOne entry at this row's position followed by a fixed
            // suffix, so position must stay within that array's length.
            viewHolder.cureproofState.setText(
                    StringConstans.stateTextOne[position] + "诊诊断凭据");

            /**设置就诊基本信息*/
            String name = visitBean.getName();
            if (!TextUtils.isEmpty(name)) {
                viewHolder.sickTitle.setText(name);
            }
            String doctor = visitBean.getDoctor();
            if (!TextUtils.isEmpty(doctor)) {
                viewHolder.cureDoctor.setText(doctor);
            }
            String type = visitBean.getType();
            if (!TextUtils.isEmpty(type)) {
                viewHolder.casenameType.setText(type);
            }
            String hospital = visitBean.getHospital();
            if (!TextUtils.isEmpty(hospital)) {
                viewHolder.cureHospital.setText(hospital);
            }
            String department = visitBean.getDepartment();
            if (!TextUtils.isEmpty(department)) {
                viewHolder.cureDepartment.setText(department);
            }
            String treatmentTime = visitBean.getTreatmentTime();
            if (!TextUtils.isEmpty(treatmentTime)) {
                viewHolder.cureTime.setText("" + treatmentTime);
            }
            String cureStatus = visitBean.getCureStatus();
            if (!TextUtils.isEmpty(cureStatus)) {
                viewHolder.sickStatus.setText(cureStatus);
            }
            /**设置就诊详情*/
            viewHolder.editor.imageContainer.removeAllViews();

            // Description items are rendered the same way as in renderDetail: "http" strings
            // become images and others become text, each appended at the current child count.
            List<String> descp_list = visitBean.getDescp_list();
            if (descp_list != null) {
                for (int i = 0; i < descp_list.size(); i++) {
                    String item = descp_list.get(i);
                    int index = viewHolder.editor.imageContainer.getChildCount();
                    if (item.startsWith("http")) {
                        viewHolder.editor.addImage(index, item);
                    } else {
                        viewHolder.editor.addText(index, item);
                    }
                }
            }

            viewHolder.editCureProof.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's own position is sent, so applyVisitUpdate later replaces that same
                    // index. Before the editor opens, the bean's empty fields are filled from
                    // detail.
                    fillMissingAndEdit(visitBean, position);
                }
            });

            // The preview opens read-only at the tapped index, the same as for the header
            // description.
            viewHolder.editor.setOnPreViewPictureListener(new ListIndexCallback() {
                @Override
                public void onItemsReceived(ArrayList<String> imagePath, int index) {
                    PhotoPreviewBuilder.builder().setPhotos(imagePath).setShowDeleteButton(false)
                            .setCurrentItem(index).start(activity);
                }
            });
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.cureproof_state)
            TextView cureproofState;
            @BindView(R.id.edit_cureProof)
            LinearLayout editCureProof;
            @BindView(R.id.sick_title)
            TextView sickTitle;
            @BindView(R.id.cure_doctor)
            TextView cureDoctor;
            @BindView(R.id.casename_type)
            TextView casenameType;
            @BindView(R.id.cure_hospital)
            TextView cureHospital;
            @BindView(R.id.cure_department)
            TextView cureDepartment;
            @BindView(R.id.cure_time)
            TextView cureTime;
            @BindView(R.id.sick_status)
            TextView sickStatus;
            @BindView(R.id.editor)
            CureProofDisplay editor;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
