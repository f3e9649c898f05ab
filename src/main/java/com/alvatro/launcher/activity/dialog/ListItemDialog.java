/*
 * A full-screen dialog that shows a grid of AppInfo items under a title, with one shared static
 * instance. Callers chain setLabel, setList, setIndex and setOnClick, then call show. The first
 * show runs onCreate, which builds the adapter and grid. Every show sets the window size and
 * immersive flags, then copies the stored title, list and listener into the views. A layout
 * listener added on each show watches the visible window height to tell when the keyboard opens or
 * closes.
 */
package com.alvatro.launcher.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.BaseApp;
import com.alvatro.launcher.activity.adapter.GridSpacingItemDecoration;
import com.alvatro.launcher.activity.adapter.MainAdapter;
import com.alvatro.launcher.activity.adapter.OnRecyclerViewItemClickListener;
import com.alvatro.launcher.bean.AppInfo;
import com.alvatro.launcher.util.AppUtil;

import java.util.List;

public class ListItemDialog extends Dialog {
    private TextView TextView_title;
    private MainAdapter listItemDialogAdapter;
    private RecyclerView RecyclerView_list;
    private String title = "";
    /**
     * Stays -1 until setIndex is called; it is only stored and returned by getPosition, and the
     * grid never reads it.
     */
    private int position = -1;
    /**
     * Passed to the adapter on every show; it stays null until setList is called.
     */
    private List<AppInfo> list;
    private OnRecyclerViewItemClickListener onClick;
    /**
     * Kept so the next show can remove the listener this show added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Used for the adapter and layout manager, and compared by identity in getInstance.
     */
    private Context context;
    /**
     * Holds the most recently constructed dialog. Every constructor overwrites it, and getInstance
     * returns it only for the context it was made with.
     */
    static ListItemDialog listItemDialog = null;

    /**
     * Creates a dialog when none has been constructed yet, or when the one held belongs to another
     * context, such as an activity that has since been destroyed.
     */
    public static ListItemDialog getInstance(Context context) {
        if (null == listItemDialog || listItemDialog.context != context) listItemDialog = new ListItemDialog(context);
        return listItemDialog;
    }

    public ListItemDialog(Context context) {
        super(context, R.style.Dialog_Msg);
        this.context = context;
        // Each new dialog replaces the shared instance, so setters called on an older dialog
        // return the newer one.
        listItemDialog = this;
    }

    public ListItemDialog(Context context, AppInfo info) {
        super(context, R.style.Dialog_Msg);
        this.context = context;
        listItemDialog = this;
    }

    /**
     * The setters only store values; they take effect at the next show. Each returns the static
     * field rather than this.
     */
    public ListItemDialog setLabel(String label) {
        this.title = label;
        return listItemDialog;
    }

    public int getPosition() {
        return position;
    }

    public ListItemDialog setIndex(int position) {
        this.position = position;
        return listItemDialog;
    }

    public List<AppInfo> getList() {
        return list;
    }

    public ListItemDialog setList(List<AppInfo> list) {
        this.list = list;
        return listItemDialog;
    }

    public ListItemDialog setOnClick(OnRecyclerViewItemClickListener onClick) {
        this.onClick = onClick;
        return listItemDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopupAnimation);

        setContentView(R.layout.dialog_list_item);
        initView();
        // The listener set here is whatever setOnClick stored before the first show; initData sets
        // it again on each show.
        listItemDialogAdapter = new MainAdapter(context);
        listItemDialogAdapter.setOnItemClickListener(onClick);
        RecyclerView_list.setAdapter(listItemDialogAdapter);

        // Five columns by default, or two when the screen is exactly 240 or 320 px wide. For
        // example, width 320 gives 2 columns and width 480 gives 5.
        int spanCount = 5;
        if (BaseApp.getAppResources().getDisplayMetrics().widthPixels == 240) spanCount = 2;
        if (BaseApp.getAppResources().getDisplayMetrics().widthPixels == 320) spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, LinearLayoutManager.VERTICAL, false);
        RecyclerView_list.setLayoutManager(layoutManager);
        // Built with the same span count as the layout manager, so the spacing matches the
        // columns.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, 20, false);
        RecyclerView_list.addItemDecoration(itemDecoration);
    }

    private void initView() {
        // The close button and the background both dismiss the dialog.
        findViewById(R.id.CardView_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.RelativeLayout_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This empty listener makes the main panel take taps itself, so a tap inside the panel
        // does not reach the background that dismisses.
        findViewById(R.id.LinearLayout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView_title = findViewById(R.id.title);
        RecyclerView_list = findViewById(R.id.RecyclerView_list);
    }

    /**
     * toggleSoftInput switches the keyboard between shown and hidden; it is called only when the
     * input method manager reports that it is active.
     */
    public void closeBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Close the system virtual keyboard
     */
    public void hideSystemKeyBoard(Context pContext, View view) {
        InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Hiding the keyboard can bring back the system bars, so the immersive flags are set again
        // and the window is made focusable.
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show() {
        initKeyboardListener();
        // The window is shown as not focusable so it does not take focus before the immersive
        // flags are set. Clearing the flag afterwards lets it take focus and input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();
        // The attributes are changed after super.show, once the window exists. MATCH_PARENT with
        // zero decor padding makes the dialog fill the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置dialog大小
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Runs after super.show() because the first show triggers onCreate, which creates the
        // adapter and finds the views. Each show re-applies the current title, list and click
        // listener.
        initData();
    }

    /**
     * Needs the views and adapter made in onCreate, so it runs only from show, after super.show.
     */
    private void initData() {
        TextView_title.setText(title);
        listItemDialogAdapter.setOnItemClickListener(onClick);
        listItemDialogAdapter.setDatas(list);
        listItemDialogAdapter.notifyDataSetChanged();
    }

    private void fullScreenImmersive(View view) {
        // Hides the status bar and navigation bar and lays the content out beneath where they
        // were.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Below KITKAT no flags are set at all, because setSystemUiVisibility is called only
        // inside this branch.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Cancels the dialog, hides the keyboard through the given view's window, then hides the
     * bottom UI of the current activity.
     */
    public void finish(View view) {
        cancel();
        hideSystemKeyBoard(context, view);
        AppUtil.hideBottomUIMenu(BaseApp.getActivity());
    }

    /**
     * Treats a change of more than 200 px in visible height as the keyboard opening or closing.
     * For example, a drop from 1080 to 700 (380 px) counts as opening. The previous show's
     * listener is removed first, so only one runs.
     */
    private void initKeyboardListener() {
        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener);
        viewTreeObserver.addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect is reused on every layout pass instead of making a new one each time.
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                // The count starts at 0, so the first layout pass only records the height.
                if (lastVisibleDecorViewHeight != 0) {
                    if ((lastVisibleDecorViewHeight - visibleDecorViewHeight) > 200) {
                        // The height shrank by more than 200 px, which is read as the keyboard
                        // opening.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    } else if ((visibleDecorViewHeight - lastVisibleDecorViewHeight) > 200) {
                        // The height grew by more than 200 px (for example from 700 to 1080),
                        // which is read as the keyboard closing, so full-screen mode is applied
                        // again.
                        fullScreenImmersive(getWindow().getDecorView());
                        AppUtil.hideBottomUIMenu(BaseApp.getActivity());
                    }
                }
                // The height is recorded after every pass, so each pass is compared only with the
                // one before. Two 150 px drops in a row do not count as the keyboard opening.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }
}
