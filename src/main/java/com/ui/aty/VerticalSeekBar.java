package com.ui.aty;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged vertically, 0 at the bottom and max at the top. The stock bar is
 * drawn on a canvas turned by -90 degrees, so width and height are swapped for it. Touches are
 * handled here and report start/stop tracking to the listener; setProgress from code calls
 * onProgressChanged at once, as the stock bar does.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener = null;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The stock listener field is private; a copy is kept for the tracking calls below.
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stock bar lays its track along the width, so it is given the height as its width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the specs swapped, then the result swapped back, so the view is as tall as
        // the bar is long.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // The rotation turns the track upward; the translation by -height brings it back into view
        // with 0 at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Places the thumb again for the turned canvas, so it is redrawn at the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes no touches, so they go to the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the horizontal band scroller from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                trackTouch(event);
                // The drag starts at the touched point, not at the thumb.
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel leaves the value where the last move put it.
                setPressed(false);
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
        }
        // Every touch is consumed, so the move and up events of the same drag come here.
        return true;
    }

    // Top of the bar is max, bottom is 0; setProgress clamps values past either end. On the
    // turned canvas the bar's right padding is at the top.
    private void trackTouch(MotionEvent event) {
        // On the turned canvas left and right padding lie along the height, so h is the track
        // length on screen.
        int h = getHeight() - getPaddingLeft() - getPaddingRight();
        // Skipped before layout, when the height is still 0.
        if (h <= 0)
            return;
        float y = event.getY() - getPaddingRight();
        // E.g. max 100, h 200, y 50 gives 100 - 25 = 75; a touch above or below the track goes
        // past max or below 0.
        setProgress(getMax() - (int) (getMax() * y / h));
    }
}
