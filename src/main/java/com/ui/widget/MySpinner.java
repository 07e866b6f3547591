package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import com.ui.common.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that opens a pop-up list of its items when tapped. Picking an item reports its position
 * with the view's context (the Activity); the button's own text is left to the caller.
 */
public class MySpinner extends AppCompatButton {
    private List<String> _items = new ArrayList<String>();
    private int _popWidth = 0;
    private OnItemSelectedListener _mListener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
    }

    public void setData(List<String> items) {
        // Kept by reference; the pop-up reads the list at each tap, so later changes show the next
        // time it opens.
        _items = items;
    }

    /**
     * Width of the pop-up list in dp; without it the list is as wide as the button.
     */
    public void setPopWidth(int width) {
        _popWidth = width;
    }

    public void setBackImage(int resId) {
        setBackgroundResource(resId);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        _mListener = listener;
    }

    private void showPop() {
        // A new pop-up is built for every tap.
        final ListPopupWindow pop = new ListPopupWindow(getContext());
        pop.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, _items));
        pop.setAnchorView(this);
        // A width of 0 or less falls back to the button's width, which is already in pixels.
        pop.setWidth(_popWidth > 0 ? DisplayUtil.dip2px(getContext(), _popWidth) : getWidth());
        // A modal pop-up takes the focus, and a touch outside it closes the list.
        pop.setModal(true);
        pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes before the listener runs; with no listener, a pick only closes
                // it.
                pop.dismiss();
                if (_mListener != null) _mListener.onItemSelected(getContext(), position);
            }
        });
        pop.show();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Context context, int position);
    }
}
