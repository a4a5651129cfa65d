/*
 * Binds the seventeen child views of one case-list row to the fields of a PersonCase adapter row
 * holder, and later clears them. The constructor finds each view by its resource id inside the
 * row's root view and casts it to the field's type. unbind drops the holder and nulls the same
 * fields, so it can succeed only once after construction.
 */
package com.qualezo.readpage.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonCase$PersonCaseAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It becomes null after unbind, and that null is how a second unbind call
     * is detected.
     */
    private PersonCase.PersonCaseAdapter.ViewHolder target;

    public PersonCase$PersonCaseAdapter$ViewHolder_ViewBinding(PersonCase.PersonCaseAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup requires the id to exist in source with the given type. A missing or wrongly
        // typed view fails construction with an exception, and the quoted field name is what that
        // failure message reports.
        target.casefileName = Utils.findRequiredViewAsType(source, R.id.casefile_name, "field 'casefileName'", TextView.class);
        target.casefileStatus = Utils.findRequiredViewAsType(source, R.id.casefile_status, "field 'casefileStatus'", TextView.class);
        target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", LinearLayout.class);
        target.casefileDesc = Utils.findRequiredViewAsType(source, R.id.casefile_desc, "field 'casefileDesc'", TextView.class);
        target.casefileAvator = Utils.findRequiredViewAsType(source, R.id.casefile_avator, "field 'casefileAvator'", CircleImageView.class);
        target.casefileUser = Utils.findRequiredViewAsType(source, R.id.casefile_user, "field 'casefileUser'", TextView.class);
        target.casefileHospital = Utils.findRequiredViewAsType(source, R.id.casefile_hospital, "field 'casefileHospital'", TextView.class);
        target.casefileDoctor = Utils.findRequiredViewAsType(source, R.id.casefile_doctor, "field 'casefileDoctor'", TextView.class);
        target.imagePayIcon = Utils.findRequiredViewAsType(source, R.id.image_pay_icon, "field 'imagePayIcon'", ImageView.class);
        target.coinNumNeedPay = Utils.findRequiredViewAsType(source, R.id.coin_num_needPay, "field 'coinNumNeedPay'", TextView.class);
        target.caseFileImageOne = Utils.findRequiredViewAsType(source, R.id.case_file_imageOne, "field 'caseFileImageOne'", ImageView.class);
        target.caseLook = Utils.findRequiredViewAsType(source, R.id.case_look, "field 'caseLook'", TextView.class);
        target.caseTalk = Utils.findRequiredViewAsType(source, R.id.case_talk, "field 'caseTalk'", TextView.class);
        target.caseComment = Utils.findRequiredViewAsType(source, R.id.case_comment, "field 'caseComment'", LinearLayout.class);
        target.iconCollect = Utils.findRequiredViewAsType(source, R.id.icon_collect, "field 'iconCollect'", ImageView.class);
        target.caseLike = Utils.findRequiredViewAsType(source, R.id.case_like, "field 'caseLike'", TextView.class);
        target.caseCollect = Utils.findRequiredViewAsType(source, R.id.case_collect, "field 'caseCollect'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Copying to a local lets the field be cleared first while the old holder stays reachable
        // for nulling its views.
        PersonCase.PersonCaseAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Because the field is cleared before the views are released, any later unbind call
        // reaches the exception above.
        this.target = null;

        // These are the same fields the constructor set. Nulling them stops the holder from
        // keeping the row's views alive.
        target.casefileName = null;
        target.casefileStatus = null;
        target.line = null;
        target.casefileDesc = null;
        target.casefileAvator = null;
        target.casefileUser = null;
        target.casefileHospital = null;
        target.casefileDoctor = null;
        target.imagePayIcon = null;
        target.coinNumNeedPay = null;
        target.caseFileImageOne = null;
        target.caseLook = null;
        target.caseTalk = null;
        target.caseComment = null;
        target.iconCollect = null;
        target.caseLike = null;
        target.caseCollect = null;
    }
}
