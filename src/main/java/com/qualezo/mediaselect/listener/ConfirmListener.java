package com.qualezo.mediaselect.listener;

import android.app.Dialog;

/**
 * Confirm button of a ConfirmDialogBuilder dialog; the dialog is passed so the listener can close it.
 */
public interface ConfirmListener {
    void onConfirm(Dialog dialog);
}
