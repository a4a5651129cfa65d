/*
 * Edit box whose input connection turns a soft-keyboard request to delete one character before the
 * cursor into a Backspace key press and release. An attached OnKeyListener then sees it the way it
 * sees a hardware key, while other deletions pass through unchanged. Default padding is removed on
 * construction.
 */
package com.qualezo.editor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class BackspaceEditText extends EditText {

    public BackspaceEditText(Context context) {
        super(context);
        // 去掉默认的padding
        this.setPadding(0, 0, 0, 0);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the connection the base class builds; mutable true lets the wrapper's target be
        // replaced later.
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    // 将软键盘的单字删除转为删除键事件，使OnKeyListener能收到
    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a (1, 0) request is converted, for example (2, 0) goes straight to the text;
            // the release is sent only if the press returned true.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }
    }


}
