package com.qualezo.mediaselect.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.mediaselect.listener.ConfirmListener;
import com.qualezo.util.DialogUtil;

/**
 * Confirm dialog of the media picker, built on DialogUtil.createConfirmDialog. One builder is kept
 * per context, so a listener set through one getInstance call is used by showDialog on the next.
 */
public class ConfirmDialogBuilder {

    private static ConfirmDialogBuilder instance;
    private Context context;
    private ConfirmListener confirmListener;

    private ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public static ConfirmDialogBuilder getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new ConfirmDialogBuilder(context);
        }
        return instance;
    }

    public ConfirmDialogBuilder setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /**
     * Shows content with a confirm and a cancel button; cancel only closes the dialog.
     */
    public void showDialog(String content, String confirmText, String cancelText) {
        final Dialog dialog = DialogUtil.createConfirmDialog(context);
        ((TextView) dialog.findViewById(R.id.text_content)).setText(content);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_left);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_right);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onConfirm(dialog);
            }
        });
    }
}
