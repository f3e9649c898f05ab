/*
 * Attaches the number keyboard to a KeyboardView and edits one EditText from its keys, keeping the
 * system keyboard away from that field. Setup is construct, then setEditText, optionally
 * setCallBack, then show; keys pressed before setEditText fail because onKey reads the field. Each
 * key edits the text at the cursor and is then reported to the callback.
 */
package com.alvatro.launcher.activity.ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.alvatro.launcher.R;

/**
 * Drives the number keyboard (res/xml/keyboard_number) on a KeyboardView: digit keys type into the
 * EditText, the delete key removes the character before the cursor.
 */
public class KeyboardTEMPHelper implements KeyboardView.OnKeyboardActionListener {

    public interface KeyboardCallBack {
        void keyCall(int keyCode);
    }

    private final KeyboardView keyboardView;
    /**
     * Must be set before the first key press, since onKey uses it without a null check.
     */
    private EditText editText;
    private KeyboardCallBack callBack;

    public KeyboardTEMPHelper(Context context, KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        // Installing the layout and this listener here makes the view usable as soon as it is
        // shown.
        keyboardView.setKeyboard(new Keyboard(context, R.xml.keyboard_number));
        // Without previews no key pop-ups appear above the keys.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * The system keyboard stays away from the field; this one types into it.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        // Keeps the system keyboard from opening when the field takes focus.
        KeyboardUtil.hideSoftInput(editText);
    }

    public void setCallBack(KeyboardCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isVisibility() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = editText.getText();
        // getSelectionStart gives -1 when the field has no cursor; clamping makes input go to the
        // start in that case.
        int start = Math.max(editText.getSelectionStart(), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Removes the character before the cursor: with the text 123 and the cursor at 3,
            // index 2 goes, leaving 12. At position 0 nothing happens.
            if (start > 0) text.delete(start - 1, start);
        } else {
            // Any other key's code is taken as a character, so every non-delete code in the layout
            // must be a character code.
            text.insert(start, Character.toString((char) primaryCode));
        }
        // Runs after the text has changed and receives the raw code, the delete key included.
        if (callBack != null) callBack.keyCall(primaryCode);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
