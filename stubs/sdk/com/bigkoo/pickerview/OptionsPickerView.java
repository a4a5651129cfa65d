// Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView 3.x): the library is
// not served by Maven Central, so the options are shown as a list in a dialog.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Picks one option, or an option and one of its sub-options when two-level lists are given:
 * tapping a first-level item opens its second-level list, tapping an item there (or the only
 * level) reports the indexes. OK reports the current selection, cancel closes.
 */
public class OptionsPickerView<T> {

    /** Told the chosen indexes; options3 is always 0 here. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /** Collects the title, sizes, colours and default selection, then builds the picker. */
    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText;
        private int titleColor = 0xff000000;
        private int titleBgColor = 0xffffffff;
        private int bgColor = 0xffffffff;
        private int contentTextSize = 18;
        private int textColorOut = 0xff000000;
        private int dividerColor = 0xffcccccc;
        private int submitColor = 0xff000000;
        private int cancelColor = 0xff000000;
        private int option1;
        private int option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /** Text size of the options, in sp. */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setTextColorOut(int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /** Selection that OK reports before anything is tapped. */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private int selected1;
    private int selected2;
    private AlertDialog dialog;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
    }

    /** Opens the dialog on the first-level list. */
    public void show() {
        final Context context = builder.context;
        selected1 = builder.option1;
        selected2 = builder.option2;

        TextView title = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        title.setBackgroundColor(builder.titleBgColor);

        // A plain list in a dialog stands in for the library's scrolling wheels in a bottom popup.
        // The default from setSelectOptions is therefore neither scrolled to nor marked.
        final ListView listView = new ListView(context);
        listView.setBackgroundColor(builder.bgColor);
        listView.setDivider(new ColorDrawable(builder.dividerColor));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter(context, options1Items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private boolean secondLevel;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!secondLevel && options2Items != null) {
                    selected1 = position;
                    selected2 = 0;
                    secondLevel = true;
                    listView.setAdapter(adapter(context, options2Items.get(position)));
                    return;
                }
                if (secondLevel) {
                    selected2 = position;
                } else {
                    selected1 = position;
                    selected2 = 0;
                }
                dialog.dismiss();
                builder.listener.onOptionsSelect(selected1, selected2, 0, null);
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(listView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        builder.listener.onOptionsSelect(selected1, selected2, 0, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }

    /** One text row an option, in the content size and colour. */
    private ArrayAdapter<T> adapter(Context context, List<T> items) {
        return new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
                // Every row takes the out colour, including the selected one. The library's wheels
                // draw the centre item in a separate colour, and this Builder has no setter for
                // that colour.
                text.setTextColor(builder.textColorOut);
                return text;
            }
        };
    }
}
