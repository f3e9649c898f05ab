/*
 * Draws an on/off switch itself from one boolean and flips it on each tap, telling the listener
 * the new state. Setting the state from code only redraws and never calls the listener, so
 * adapters can bind it without firing their own handlers.
 */
package com.alvatro.launcher.activity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small on/off switch: green track with the knob right when on, grey with the knob left when off.
 * A tap flips it and tells the listener.
 */
public class SlideButton extends View {

    public interface SlideButtonOnCheckedListener {
        void onCheckedChangeListener(View v, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private SlideButtonOnCheckedListener listener;

    /**
     * Only the constructor used by layout inflation, so the view is created from XML.
     */
    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets the base View turn a tap into performClick.
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Redraws without notifying the listener; only taps notify it.
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedListener(SlideButtonOnCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state is flipped first, so the listener is given the new value.
        setChecked(!checked);
        if (listener != null) listener.onCheckedChangeListener(this, checked);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with a 100 by 40 view: r is 20, the track has fully round ends, and the knob of
        // radius 17 sits at x 80 when on or x 20 when off, leaving a 3 pixel ring of track.
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(checked ? Color.rgb(0x43, 0xA0, 0x47) : Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
    }
}
