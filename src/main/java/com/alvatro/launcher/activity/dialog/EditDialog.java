/*
 * Builds a full-window dialog from dialog_edit whose title, message, input visibility and two
 * buttons are set by the caller before it is shown. Each button runs only the listener given for
 * it; neither closes the dialog on its own, so the listeners call finish when they are done. The
 * yes listener receives the input's text whether or not the input is shown.
 */
package com.alvatro.launcher.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.BaseApp;
import com.alvatro.launcher.util.AppUtil;

/**
 * Full-screen dialog with title, message, an optional input and 确定/取消, on the layout
 * dialog_edit that FloatViewService's password window uses too.
 */
public class EditDialog extends Dialog {

    /**
     * Receives the input's text at the moment 确定 is pressed.
     */
    public interface onYesOnclickListener {
        void onYesClick(String value);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    /**
     * All views are found once in the constructor, after setContentView, so the setters can be
     * called at any time before showing.
     */
    private final TextView title;
    private final TextView message;
    private final EditText input;
    private final Button yes;
    private final Button no;

    public EditDialog(Context context) {
        super(context, R.style.Dialog_Msg);
        setContentView(R.layout.dialog_edit);
        // Set after setContentView so the window fills the screen instead of wrapping the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        // The input used for every value, found under the id et_phone.
        input = findViewById(R.id.et_phone);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
    }

    public void setValue(String value) {
        input.setText(value);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void enableInput(boolean enable) {
        input.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Without a call to this method the yes button has no click handler.
     */
    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        yes.setText(text);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at click time, so values typed after the dialog opened are
                // included.
                listener.onYesClick(input.getText().toString());
            }
        });
    }

    /**
     * Without a call to this method the no button has no click handler.
     */
    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        no.setText(text);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }

    /**
     * Closes the dialog, hides the keyboard and the host activity's system bars.
     */
    public void finish(View view) {
        // The view passed in supplies the window token the keyboard is hidden from, so it should
        // belong to this dialog's window.
        dismiss();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // getActivity can be null, in which case hideBottomUIMenu does nothing.
        AppUtil.hideBottomUIMenu(BaseApp.getActivity());
    }
}
