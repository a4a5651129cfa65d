/*
 * Vertical display of a header followed by image and text content, both inflated from layout
 * resources. The constructor stores the header's text views in public fields for callers to fill
 * and hides the gender row and its divider. Callers then build the body with addText and addImage
 * at explicit positions inside contentLayout. The constructor also reads the screen size that
 * images are loaded at.
 */
package com.qualezo.editor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;

//显示返回状态标题及图文内容的布局
public class SortRichReturnDisplay extends LinearLayout {

    /**
     * 8 dp in pixels, used as this view's side margins and as the margins of each added item; read
     * during field initialization, after the LinearLayout constructor has set the context.
     */
    private final int margin = DensityUtils.dp2px(getContext(), 8);
    private int screenWidth;
    private int screenHeight;
    public TextView sickTitle;
    public TextView casenameType;
    public TextView sickStatus;
    public TextView cureProofTime;
    public TextView cureStateTitle;
    public TextView cureDoctor;
    public TextView cureHospital;
    public TextView cureDepartment;
    public TextView sickerGender;
    public TextView sickerAge;
    public View genderLayout;
    public View genderLayoutDivider;
    public LinearLayout contentLayout;
    public View headerView;



    public SortRichReturnDisplay(Context context) {
        this(context, null);
    }

    public SortRichReturnDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 创建LayoutParams对象
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        this.setLayoutParams(layoutParams);
        // The header is added first, so it stays above the content layout.
        initHeader();
        initContent();
    }

    private void initHeader() {
        headerView = View.inflate(getContext(), R.layout.return_curestate_title, null);
        cureProofTime = (TextView) headerView.findViewById(R.id.title_cureproof_time);
        cureStateTitle = (TextView) headerView.findViewById(R.id.cure_state_title);
        sickTitle = (TextView) headerView.findViewById(R.id.sick_title);
        casenameType = (TextView) headerView.findViewById(R.id.casename_type);
        sickStatus = (TextView) headerView.findViewById(R.id.sick_status);
        cureDoctor = (TextView) headerView.findViewById(R.id.cure_doctor);
        sickerGender = (TextView) headerView.findViewById(R.id.sicker_gender);
        sickerAge = (TextView) headerView.findViewById(R.id.sicker_age);
        cureDepartment = (TextView) headerView.findViewById(R.id.cure_department);
        genderLayout = headerView.findViewById(R.id.gender_layout);
        genderLayoutDivider = headerView.findViewById(R.id.gender_layout_divider);
        // The gender row and divider start hidden; callers can show them through the public
        // fields.
        genderLayout.setVisibility(GONE);
        genderLayoutDivider.setVisibility(GONE);
        cureHospital = (TextView) headerView.findViewById(R.id.cure_hospital);
        addView(headerView);
    }



    private void initContent() {
        contentLayout = (LinearLayout) View.inflate(getContext(), R.layout.sortrich_display_layout, null);
        UserPreferences info = UserPreferences.getInstance();
        screenWidth = info.getInt("screenWidth");
        // Screen size is read once here, and addImage uses it as Glide's target size.
        screenHeight = info.getInt("screenHeight");
        addView(contentLayout);
    }

    /**
     * index positions the image among contentLayout's children and must lie between 0 and the
     * current child count.
     */
    public void addImage(int index,String url) {
        ImageView imageView = new ImageView(this.getContext());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin,margin,margin,margin);
        // 将布局参数设置给ImageView
        imageView.setLayoutParams(layoutParams);

        // dontAnimate drops Glide's fade-in, and the image is requested at screen size.
        Glide.with(getContext())
                .load(url)
                .dontAnimate()
                .override(screenWidth,screenHeight)
                .into(imageView);
        // The URL is stored under the R.id.image_url key rather than as the plain tag, so it is
        // read back with getTag(R.id.image_url).
        imageView.setTag(R.id.image_url,url);
        contentLayout.addView(imageView,index);
    }


    public void addText(int index,String text) {
        // 创建LayoutParams对象
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // 创建TextView对象
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(14);
        textView.setText(text);
        textView.setLayoutParams(layoutParams);
        // Margins go on the same params object already given to the view, so they still apply when
        // the text view is laid out at full parent width.
        layoutParams.setMargins(margin,margin,margin,margin);
        contentLayout.addView(textView,index);
    }


}
