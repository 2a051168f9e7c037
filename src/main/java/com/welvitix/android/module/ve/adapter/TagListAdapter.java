/*
 * Supplies tag views for a flow layout from a growing list of items of any type, but renders text
 * and reports selection only for GameLabel items. Callers append items with addItems, which
 * refreshes the adapter. getView inflates a fresh item_tag_layout on each call, and isSelected
 * answers by index from the same list.
 */
package com.welvitix.android.module.ve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.lib.widget.flowview.FlowAdapter;
import com.welvitix.android.module.ve.pojo.GameLabel;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter<T> extends BaseAdapter implements FlowAdapter {

    private final Context context;
    private final List<T> items;

    public TagListAdapter(final Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions; since addItems only appends to the end, an item's id stays the same
        // once it is added.
        return position;
    }

    @Override
    public View getView(final int position, final View viewa, final ViewGroup viewgroup) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_tag_layout, null);
        final TextView textview = (TextView) view.findViewById(R.id.tv_tag);
        final T item = items.get(position);
        if (item instanceof GameLabel) {
            // Concatenating with an empty string shows a null name as the text "null"; items of
            // other types keep the layout's default text.
            textview.setText(((GameLabel) item).name + "");
        }
        return view;
    }

    public void addItems(final List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelected(final int i) {
        final Object item = items.get(i);
        // Items that are not GameLabel are never reported as selected.
        if (!(item instanceof GameLabel)) {
            return false;
        }
        return ((GameLabel) item).isSelect;
    }
}
