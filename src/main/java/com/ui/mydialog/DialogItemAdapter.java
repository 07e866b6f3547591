package com.ui.mydialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ui.aty.R;

import java.util.List;

/**
 * Rows of the list dialogs: each row's typeTextview shows the item and carries it as its tag. The
 * item id is the position, which the dialogs report as the chosen index.
 */
public class DialogItemAdapter extends BaseAdapter {
    private Context _context;
    private List<String> _items;

    public DialogItemAdapter(Context context, List<String> items) {
        _context = context;
        // Kept by reference; changes to the caller's list show after notifyDataSetChanged.
        _items = items;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public String getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.dialog_item, parent, false);
        }
        // A recycled row keeps its old text and tag, so both are set again for every position.
        TextView txt = (TextView) convertView.findViewById(R.id.typeTextview);
        txt.setText(_items.get(position));
        // The item rides as the tag so a click handler can read it from the row view.
        txt.setTag(_items.get(position));
        return convertView;
    }
}
