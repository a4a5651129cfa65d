package com.qualezo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Bank card number field: the digits are grouped in fours with a space while typing, so
 * "6222021234567890" reads "6222 0212 3456 7890". getText() returns the grouped text.
 */
public class BankCardEditText extends EditText {

    private boolean formatting = false;

    public BankCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below calls back into this method; the flag ends that round.
                if (formatting) {
                    return;
                }
                formatting = true;
                String digits = s.toString().replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                s.replace(0, s.length(), grouped);
                formatting = false;
            }
        });
    }
}
