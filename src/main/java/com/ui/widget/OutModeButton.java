/*
 * A standard button that carries a channel string, empty until setChannel stores one, for callers
 * to read back with getChannel.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class OutModeButton extends AppCompatButton {
    private String Channel = "";

    public OutModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String chn) {
        Channel = chn;
    }
}
