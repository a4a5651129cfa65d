/*
 * Binds the six views of one body-check list row into the fields of the adapter's ViewHolder, and
 * clears them again on unbind. The constructor does every lookup at once, so a row layout missing
 * any of these ids fails when the row is built rather than later on a null field.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class BodyCheckActivity$BodyCheckAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the row's holder from construction until the first unbind; null after that means the
     * bindings are already cleared.
     */
    private BodyCheckActivity.BodyCheckAdapter.ViewHolder target;

    public BodyCheckActivity$BodyCheckAdapter$ViewHolder_ViewBinding(BodyCheckActivity.BodyCheckAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view is not of the given
        // class; the quoted text names the field in that error.
        target.bodycheckTitle = Utils.findRequiredViewAsType(source, R.id.bodycheck_title, "field 'bodycheckTitle'", TextView.class);
        target.caseFileImageOne = Utils.findRequiredViewAsType(source, R.id.case_file_imageOne, "field 'caseFileImageOne'", ImageView.class);
        target.caseFileImageTwo = Utils.findRequiredViewAsType(source, R.id.case_file_imageTwo, "field 'caseFileImageTwo'", ImageView.class);
        target.caseFileImageThree = Utils.findRequiredViewAsType(source, R.id.case_file_imageThree, "field 'caseFileImageThree'", ImageView.class);
        target.bodycheckTime = Utils.findRequiredViewAsType(source, R.id.bodycheck_time, "field 'bodycheckTime'", TextView.class);
        target.bodycheckSend = Utils.findRequiredViewAsType(source, R.id.bodycheck_send, "field 'bodycheckSend'", ImageView.class);
    }

    @Override
    public void unbind() {
        BodyCheckActivity.BodyCheckAdapter.ViewHolder target = this.target;
        // A second unbind call ends here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bodycheckTitle = null;
        target.caseFileImageOne = null;
        target.caseFileImageTwo = null;
        target.caseFileImageThree = null;
        target.bodycheckTime = null;
        target.bodycheckSend = null;
    }
}
