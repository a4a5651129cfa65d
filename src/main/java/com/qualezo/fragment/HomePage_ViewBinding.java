/*
 * Wires the HomePage fragment's layout into its fields and click handlers, in the form
 * ButterKnife's generated binders take. The constructor looks up each required view under the
 * given source view and casts it into a field of the target. For the eighteen clickable views it
 * also attaches a debouncing listener that forwards to either onMainFunctionClick or
 * onCaseCatoryClick. It keeps its own reference to each of those eighteen views so unbind can
 * detach the listeners later. Build it once per inflated layout and call unbind at most once; a
 * second call throws.
 */
package com.qualezo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualezo.R;
import com.qualezo.refresh.RefreshListView;
import com.qualezo.view.MyScrollerView;

/**
 * Implements Unbinder, so the fragment can hold it through that interface and release every
 * binding with one unbind call.
 */
public class HomePage_ViewBinding implements Unbinder {
    /**
     * Target fragment; non-null from construction until unbind. unbind treats null as "already
     * cleared" and throws.
     */
    private HomePage homePage;
    /**
     * Each of the eighteen View fields from here on holds a clickable view only so unbind can
     * remove its listener. The fragment's own fields are typed copies of these views and are
     * cleared separately.
     */
    private View homeSearchView;
    private View uploadDataView;
    private View caseComunicateView;
    private View doctorOnlineView;
    private View baseCureView;
    private View caseOneView;
    private View caseTwoView;
    private View caseThreeView;
    private View caseFourView;
    private View caseFiveView;
    private View caseSixView;
    private View caseSevenView;
    private View caseEgihtView;
    private View titleSearchView;
    private View titleUplaodView;
    private View titleCommunicateView;
    private View titleDoctorOnlineView;
    private View titleBaseCureView;

    /**
     * Binding order follows the fields: the five main-function views, the eight case views, the
     * scroll view and search text, the five title icons, then the remaining layouts and the list.
     * Any missing id makes ButterKnife throw at this point, so a layout lacking one of these ids
     * cannot be bound at all.
     */
    public HomePage_ViewBinding(final HomePage target, View source) {
        this.homePage = target;

        View view;
        // findRequiredView throws IllegalStateException when the id is absent from source. Its
        // message names both the field and the method, so the error shows which binding needed the
        // view.
        view = Utils.findRequiredView(source, R.id.home_search, "field 'homeSearch' and method 'onMainFunctionClick'");
        // castView checks that the found view is a RelativeLayout and fails with the field name in
        // the message if it is another type. Changing the widget type in the XML therefore needs
        // the matching change here and in HomePage.
        target.homeSearch = Utils.castView(view, R.id.home_search, "field 'homeSearch'", RelativeLayout.class);
        // Kept so unbind can clear this listener even after the fragment's field has been nulled.
        homeSearchView = view;
        // DebouncingOnClickListener drops clicks that arrive before its posted reset has run, so a
        // fast double tap yields one doClick. Because the listener captures target, it keeps the
        // fragment reachable from the view until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The same handler serves all ten main-function and title views, so
                // onMainFunctionClick must branch on p0's id. Adding a view here without a
                // matching case there leaves the tap doing nothing.
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_data, "field 'uploadData' and method 'onMainFunctionClick'");
        target.uploadData = Utils.castView(view, R.id.upload_data, "field 'uploadData'", LinearLayout.class);
        uploadDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.case_comunicate, "field 'caseComunicate' and method 'onMainFunctionClick'");
        target.caseComunicate = Utils.castView(view, R.id.case_comunicate, "field 'caseComunicate'", LinearLayout.class);
        caseComunicateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.doctor_online, "field 'doctorOnline' and method 'onMainFunctionClick'");
        target.doctorOnline = Utils.castView(view, R.id.doctor_online, "field 'doctorOnline'", LinearLayout.class);
        doctorOnlineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.base_cure, "field 'baseCure' and method 'onMainFunctionClick'");
        target.baseCure = Utils.castView(view, R.id.base_cure, "field 'baseCure'", LinearLayout.class);
        baseCureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        // From here to the eighth case view, clicks go to onCaseCatoryClick instead. That method
        // is likewise shared and must tell the eight case views apart by the clicked view's id.
        view = Utils.findRequiredView(source, R.id.case_one, "field 'caseOne' and method 'onCaseCatoryClick'");
        target.caseOne = Utils.castView(view, R.id.case_one, "field 'caseOne'", LinearLayout.class);
        caseOneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.case_two, "field 'caseTwo' and method 'onCaseCatoryClick'");
        target.caseTwo = Utils.castView(view, R.id.case_two, "field 'caseTwo'", LinearLayout.class);
        caseTwoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.case_three, "field 'caseThree' and method 'onCaseCatoryClick'");
        target.caseThree = Utils.castView(view, R.id.case_three, "field 'caseThree'", LinearLayout.class);
        caseThreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.case_four, "field 'caseFour' and method 'onCaseCatoryClick'");
        target.caseFour = Utils.castView(view, R.id.case_four, "field 'caseFour'", LinearLayout.class);
        caseFourView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.case_five, "field 'caseFive' and method 'onCaseCatoryClick'");
        target.caseFive = Utils.castView(view, R.id.case_five, "field 'caseFive'", LinearLayout.class);
        caseFiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.case_six, "field 'caseSix' and method 'onCaseCatoryClick'");
        target.caseSix = Utils.castView(view, R.id.case_six, "field 'caseSix'", LinearLayout.class);
        caseSixView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.case_seven, "field 'caseSeven' and method 'onCaseCatoryClick'");
        target.caseSeven = Utils.castView(view, R.id.case_seven, "field 'caseSeven'", LinearLayout.class);
        caseSevenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        // The id, field and message all use the spelling caseEgiht. All three must stay in step
        // with the layout and with HomePage's field name.
        view = Utils.findRequiredView(source, R.id.case_egiht, "field 'caseEgiht' and method 'onCaseCatoryClick'");
        target.caseEgiht = Utils.castView(view, R.id.case_egiht, "field 'caseEgiht'", LinearLayout.class);
        caseEgihtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaseCatoryClick(p0);
            }
        });
        // No click listener is attached here, so no separate View field is kept and unbind only
        // nulls the target field. findRequiredViewAsType does the lookup and the cast in one call.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'mScrollView'", MyScrollerView.class);
        target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
        // The five title icons forward to the same onMainFunctionClick as the five main-function
        // views above. Each pair therefore reaches the same handler through different views with
        // different ids.
        view = Utils.findRequiredView(source, R.id.title_search, "field 'titleSearch' and method 'onMainFunctionClick'");
        target.titleSearch = Utils.castView(view, R.id.title_search, "field 'titleSearch'", ImageView.class);
        titleSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_uplaod, "field 'titleUplaod' and method 'onMainFunctionClick'");
        target.titleUplaod = Utils.castView(view, R.id.title_uplaod, "field 'titleUplaod'", ImageView.class);
        titleUplaodView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_communicate, "field 'titleCommunicate' and method 'onMainFunctionClick'");
        target.titleCommunicate = Utils.castView(view, R.id.title_communicate, "field 'titleCommunicate'", ImageView.class);
        titleCommunicateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_doctor_online, "field 'titleDoctorOnline' and method 'onMainFunctionClick'");
        target.titleDoctorOnline = Utils.castView(view, R.id.title_doctor_online, "field 'titleDoctorOnline'", ImageView.class);
        titleDoctorOnlineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_base_cure, "field 'titleBaseCure' and method 'onMainFunctionClick'");
        target.titleBaseCure = Utils.castView(view, R.id.title_base_cure, "field 'titleBaseCure'", ImageView.class);
        titleBaseCureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMainFunctionClick(p0);
            }
        });
        // These last three views are bound without listeners. A missing id or a wrong type still
        // aborts the whole binding, just as it does for the clickable views.
        target.functionTitle = Utils.findRequiredViewAsType(source, R.id.function_title, "field 'functionTitle'", LinearLayout.class);
        target.mainFunctionLayout = Utils.findRequiredViewAsType(source, R.id.main_function_layout, "field 'mainFunctionLayout'", LinearLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RefreshListView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field nulled before any other work. A repeated
        // unbind then reaches the null check and throws instead of running the teardown twice.
        HomePage target = this.homePage;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.homePage = null;

        // All twenty-three fragment fields assigned in the constructor are nulled, so code in
        // HomePage that runs after unbind sees null rather than views of a destroyed layout.
        target.homeSearch = null;
        target.uploadData = null;
        target.caseComunicate = null;
        target.doctorOnline = null;
        target.baseCure = null;
        target.caseOne = null;
        target.caseTwo = null;
        target.caseThree = null;
        target.caseFour = null;
        target.caseFive = null;
        target.caseSix = null;
        target.caseSeven = null;
        target.caseEgiht = null;
        target.mScrollView = null;
        target.searchText = null;
        target.titleSearch = null;
        target.titleUplaod = null;
        target.titleCommunicate = null;
        target.titleDoctorOnline = null;
        target.titleBaseCure = null;
        target.functionTitle = null;
        target.mainFunctionLayout = null;
        target.mListView = null;

        // Removing each listener drops the anonymous class's reference to the fragment. The view
        // hierarchy can then no longer keep the fragment alive, and the binder's own reference is
        // cleared as well.
        homeSearchView.setOnClickListener(null);
        homeSearchView = null;
        uploadDataView.setOnClickListener(null);
        uploadDataView = null;
        caseComunicateView.setOnClickListener(null);
        caseComunicateView = null;
        doctorOnlineView.setOnClickListener(null);
        doctorOnlineView = null;
        baseCureView.setOnClickListener(null);
        baseCureView = null;
        caseOneView.setOnClickListener(null);
        caseOneView = null;
        caseTwoView.setOnClickListener(null);
        caseTwoView = null;
        caseThreeView.setOnClickListener(null);
        caseThreeView = null;
        caseFourView.setOnClickListener(null);
        caseFourView = null;
        caseFiveView.setOnClickListener(null);
        caseFiveView = null;
        caseSixView.setOnClickListener(null);
        caseSixView = null;
        caseSevenView.setOnClickListener(null);
        caseSevenView = null;
        caseEgihtView.setOnClickListener(null);
        caseEgihtView = null;
        titleSearchView.setOnClickListener(null);
        titleSearchView = null;
        titleUplaodView.setOnClickListener(null);
        titleUplaodView = null;
        titleCommunicateView.setOnClickListener(null);
        titleCommunicateView = null;
        titleDoctorOnlineView.setOnClickListener(null);
        titleDoctorOnlineView = null;
        titleBaseCureView.setOnClickListener(null);
        titleBaseCureView = null;
    }
}
