/*
 * List adapter that mixes plain item rows with header rows in one flat list: both kinds live in
 * mData in display order, and sectionHeader records which positions are headers. Headers get their
 * own layout and view type and cannot be tapped, and countSectionHeaders lets a caller turn a list
 * position into an index over the items only.
 */
package br.com.obvavio.grip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.obvavio.grip.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * List of items under section headers; the headers are rows of the list that cannot be tapped.
 */
public class SectionHeaderAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final ArrayList<String> mData = new ArrayList<String>();
    /**
     * Positions in mData that hold headers; a sorted set, so headSet can count the headers before
     * any position.
     */
    private final TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private final LayoutInflater mInflater;

    public SectionHeaderAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addItem(final String item) {
        mData.add(item);
    }

    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        // Records the index that the header has just taken, which is the last one, so headers and
        // items must be added in display order.
        sectionHeader.add(mData.size() - 1);
    }

    /**
     * Number of header rows before the given position.
     */
    public int countSectionHeaders(int position) {
        // Example: with headers at 0 and 3, position 5 gives headSet(5) = {0, 3}, so 2, and the
        // item index is 5 - 2 = 3.
        return sectionHeader.headSet(position).size();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so the ListView recycles header views and item views separately.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows return false, so the ListView neither highlights them nor reports clicks on
        // them.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position; nothing stable is kept across changes to mData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen only when inflating: with two view types, a recycled
            // convertView always has the same type as the position, so reusing it as it is shows
            // the right layout.
            int layout = getItemViewType(position) == TYPE_ITEM ? R.layout.list_item_general : R.layout.list_item_header;
            convertView = mInflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.list_item_text)).setText(mData.get(position));
        return convertView;
    }
}
