/*
 * Stops an EditText from raising the system soft keyboard when it gets focus, or asks the input
 * method manager to show it for a given field.
 */
package com.alvatro.launcher.activity.ui.keyboard;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class KeyboardUtil {
    /**
     * Calls the focus-keyboard setter by reflection with false, choosing its name by API level:
     * setShowSoftInputOnFocus from API 16, setSoftInputShownOnFocus on API 14 and 15. Below API
     * 14, or when the lookup or the call throws, it falls back to InputType.TYPE_NULL instead.
     */
    public static void hideSoftInput(EditText editText) {
        String methodName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }


        }
    }

    public static void showSoftInput(EditText editText){

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 makes a plain request, with neither SHOW_IMPLICIT nor SHOW_FORCED.
        imm.showSoftInput(editText, 0);

    }
}
