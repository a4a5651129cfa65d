package com.qualezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.bean.ReturnDoctor;
import com.qualezo.callback.StringTripleCallback;

import java.util.List;

/**
 * The doctors of one case file on the online-cure list, one row each (photo, name, hospital and
 * department). Tapping a row reports that doctor for a return visit.
 */
public class ReturnDoctorLayout extends LinearLayout {

    private StringTripleCallback onDoctorReturnListener;

    public ReturnDoctorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the rows with one per doctor. recordId is the case file they belong to.
     */
    public void setData(List<ReturnDoctor.DetailBean.ListBean> doctors, final String recordId) {
        removeAllViews();
        for (final ReturnDoctor.DetailBean.ListBean doctor : doctors) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.return_doctor_row, this, false);
            Glide.with(getContext()).load(doctor.getHeadImage()).placeholder(R.drawable.icon_doctor_default)
                    .into((ImageView) row.findViewById(R.id.doctor_row_avatar));
            ((TextView) row.findViewById(R.id.doctor_row_name)).setText(doctor.getRealname());
            ((TextView) row.findViewById(R.id.doctor_row_info)).setText(doctor.getHospital() + "  " + doctor.getDepartment());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the order the listener reads them: the doctor's chat account, the case
                    // file id and the doctor id.
                    onDoctorReturnListener.onResult(doctor.getHxAccount(), recordId, "" + doctor.getDoctorId());
                }
            });
            addView(row);
        }
    }

    public void setOnDoctorReturnListener(StringTripleCallback listener) {
        this.onDoctorReturnListener = listener;
    }
}
