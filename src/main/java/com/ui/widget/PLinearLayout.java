/*
 * A LinearLayout that hands its canvas to an IMyPaint callback after normal drawing, so the
 * callback draws on top; as a ViewGroup it skips onDraw unless it has a background or
 * setWillNotDraw(false).
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PLinearLayout extends LinearLayout {
    public PLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface IMyPaint {
        void onMyPaint(Canvas canvas);
    }

    IMyPaint iMyPaint = null;

    public void setOnMyPaint(IMyPaint _iMyPaint) {
        iMyPaint=_iMyPaint;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (iMyPaint != null) {
            iMyPaint.onMyPaint(canvas);
        }
    }

}
