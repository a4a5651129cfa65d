/*
 * Connects every widget field of one case-list row holder to its view inside an inflated row, and
 * later detaches them again. The constructor resolves all fields by resource id at once, so a
 * holder is fully populated before any row code reads it. unbind clears those same fields and the
 * stored holder, and it may run only once for each binding.
 */
package com.qualezo.partcase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife.bind finds this class by the holder's binary name followed by _ViewBinding, so the
 * name has to match the nesting PartPersonCase.PersonCaseAdapter.ViewHolder.
 */
public class PartPersonCase$PersonCaseAdapter$ViewHolder_ViewBinding implements Unbinder {
   /**
    * This is the holder whose fields were filled. It becomes null after unbind, and that null is
    * what marks the binding as spent.
    */
   private PartPersonCase.PersonCaseAdapter.ViewHolder target;

   /**
    * source is the root of one inflated row layout, and all seventeen ids must exist in it. Each
    * lookup throws if its view is missing or has the wrong type, and the quoted field text is used
    * in that error message.
    */
   public PartPersonCase$PersonCaseAdapter$ViewHolder_ViewBinding(PartPersonCase.PersonCaseAdapter.ViewHolder target, View source) {
      this.target = target;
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
      PartPersonCase.PersonCaseAdapter.ViewHolder target = this.target;
      // A second call to unbind fails here instead of doing nothing.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Dropping the holder and every view reference lets the row views be collected even when
         // the holder object is still referenced elsewhere.
         this.target = null;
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
}
