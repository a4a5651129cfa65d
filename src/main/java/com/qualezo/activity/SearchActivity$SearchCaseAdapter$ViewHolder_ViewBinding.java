/*
 * Connects each view field of the case-list row holder to its view inside a row, and later
 * releases those references. The constructor looks up each view by resource id under the given
 * root and stores it straight into the holder, and each lookup throws if its view is absent.
 * unbind clears the holder link and every field, and it may be called only once for each binding.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 搜索活动框ViewHolder控件绑定
 */
public class SearchActivity$SearchCaseAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled; unbind sets it to null, and that null is how a second unbind call is
     * detected.
     */
    private SearchActivity.SearchCaseAdapter.ViewHolder holder;

    /**
     * The source must be the row root containing all eighteen ids; the quoted field names label
     * the error, so one missing view aborts the whole bind and names the field.
     */
    public SearchActivity$SearchCaseAdapter$ViewHolder_ViewBinding(SearchActivity.SearchCaseAdapter.ViewHolder holder, View source) {
        this.holder = holder;
        //病例的名称
        holder.casefileName = Utils.findRequiredViewAsType(source, R.id.casefile_name, "field 'casefileName'", TextView.class);
        holder.casefileStatus = Utils.findRequiredViewAsType(source, R.id.casefile_status, "field 'casefileStatus'", TextView.class);
        holder.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", LinearLayout.class);
        holder.casefileDesc = Utils.findRequiredViewAsType(source, R.id.casefile_desc, "field 'casefileDesc'", TextView.class);
        holder.casefileAvator = Utils.findRequiredViewAsType(source, R.id.casefile_avator, "field 'casefileAvator'", CircleImageView.class);
        holder.casefileUser = Utils.findRequiredViewAsType(source, R.id.casefile_user, "field 'casefileUser'", TextView.class);
        holder.casefileHospital = Utils.findRequiredViewAsType(source, R.id.casefile_hospital, "field 'casefileHospital'", TextView.class);
        holder.casefileDoctor = Utils.findRequiredViewAsType(source, R.id.casefile_doctor, "field 'casefileDoctor'", TextView.class);
        holder.imagePayIcon = Utils.findRequiredViewAsType(source, R.id.image_pay_icon, "field 'imagePayIcon'", ImageView.class);
        holder.coinNumNeedPay = Utils.findRequiredViewAsType(source, R.id.coin_num_needPay, "field 'coinNumNeedPay'", TextView.class);
        holder.caseFileImageOne = Utils.findRequiredViewAsType(source, R.id.case_file_imageOne, "field 'caseFileImageOne'", ImageView.class);
        holder.buyFlag = Utils.findRequiredViewAsType(source, R.id.buy_flag, "field 'buyFlag'", ImageView.class);
        holder.caseLook = Utils.findRequiredViewAsType(source, R.id.case_look, "field 'caseLook'", TextView.class);
        holder.caseTalk = Utils.findRequiredViewAsType(source, R.id.case_talk, "field 'caseTalk'", TextView.class);
        holder.caseComment = Utils.findRequiredViewAsType(source, R.id.case_comment, "field 'caseComment'", LinearLayout.class);
        holder.iconCollect = Utils.findRequiredViewAsType(source, R.id.icon_collect, "field 'iconCollect'", ImageView.class);
        holder.caseLike = Utils.findRequiredViewAsType(source, R.id.case_like, "field 'caseLike'", TextView.class);
        holder.caseCollect = Utils.findRequiredViewAsType(source, R.id.case_collect, "field 'caseCollect'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Copying to a local first lets the field be cleared while the views are still reachable
        // for release.
        SearchActivity.SearchCaseAdapter.ViewHolder viewHolder = this.holder;
        // A null holder means unbind already ran, so a second call is rejected with an exception
        // rather than ignored.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            // Nulling every view field drops the holder's references to the row views, so the
            // holder no longer keeps them reachable.
            viewHolder.casefileName = null;
            viewHolder.casefileStatus = null;
            viewHolder.line = null;
            viewHolder.casefileDesc = null;
            viewHolder.casefileAvator = null;
            viewHolder.casefileUser = null;
            viewHolder.casefileHospital = null;
            viewHolder.casefileDoctor = null;
            viewHolder.imagePayIcon = null;
            viewHolder.coinNumNeedPay = null;
            viewHolder.caseFileImageOne = null;
            viewHolder.buyFlag = null;
            viewHolder.caseLook = null;
            viewHolder.caseTalk = null;
            viewHolder.caseComment = null;
            viewHolder.iconCollect = null;
            viewHolder.caseLike = null;
            viewHolder.caseCollect = null;
        }
    }
}
