package com.qualezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.activity.SameCaseFileConmunicateActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import java.util.List;

/**
 * The similar case files under one of the user's case files, one row each (title, then author and
 * hospital). Tapping a row opens that case file the way every case list does: login first, then
 * the purchase dialog when it is paid.
 */
public class CaseFileLayout extends LinearLayout {

    public CaseFileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the rows with one per similar case file.
     */
    public void setData(final SameCaseFileConmunicateActivity activity, List<CaseFile.DetailBean> similarCases) {
        removeAllViews();
        for (final CaseFile.DetailBean similarCase : similarCases) {
            View row = LayoutInflater.from(activity).inflate(R.layout.similar_case_row, this, false);
            ((TextView) row.findViewById(R.id.similar_row_name)).setText(similarCase.getName());
            ((TextView) row.findViewById(R.id.similar_row_info)).setText(similarCase.getUserName() + "  " + similarCase.getHospital());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept on the activity, which offers the purchase again after a recharge.
                    activity.detail = similarCase;
                    CaseFileUtils.openCaseDetail(UserPreferences.getInstance(), activity, similarCase);
                }
            });
            addView(row);
        }
    }
}
