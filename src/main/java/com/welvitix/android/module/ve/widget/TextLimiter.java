/*
 * Attaches a text watcher to an edit field that keeps a live length counter and, once the text
 * passes the maximum, deletes the character before the cursor.
 */
package com.welvitix.android.module.ve.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Desc：限制输入长度并将长度以x/最大长度的形式显示到控件上
 */

public class TextLimiter {

    public static void attachCounter(EditText mEditText, TextView mCounter, int maxLength) {
        mEditText.addTextChangedListener(new TextWatcher() {

            // Text seen in the latest onTextChanged; afterTextChanged checks its length against
            // maxLength.
            private CharSequence lastText;

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                int nLen = s.length();
                mCounter.setText(nLen + "/" + maxLength);

                selectionStart = mEditText.getSelectionStart();
                selectionEnd = mEditText.getSelectionEnd();

                // With maxLength 10 and the cursor at 11 after an 11th character is typed, the
                // range from 10 to 11 is deleted, taking the text back to 10 characters.
                boolean isOverSize = lastText.length() > maxLength;
                if (isOverSize) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // The watcher is detached around setText so the reset does not run
                    // afterTextChanged again on this same watcher.
                    mEditText.removeTextChangedListener(this);
                    mEditText.setText(s);
                    mEditText.addTextChangedListener(this);

                    // setText moves the cursor, so the position read before trimming is put back.
                    mEditText.setSelection(tempSelection);
                }
            }
        });
    }


}
