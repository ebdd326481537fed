/*
 * A BaseAdapter that hands row building to the ListItem at each position, passing it the stored
 * context. The constructor links every item back to this adapter. fromListView recovers the
 * adapter from a ListView, unwrapping the wrapper the list adds for headers or footers.
 */
package com.drateno.common.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Adapter over a list of ListItem; each item builds its own row. The list is shared with the
 * caller, who may append to it and then call notifyItemsChanged.
 */
public class ListItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListItem> items;

    public ListItemAdapter(Context context, ListView listView, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
        // Only items present now are linked; items appended later need setAdapter called on them.
        for (ListItem item : items) {
            item.setAdapter(this);
        }
    }

    /**
     * The ListItemAdapter set on the list view, also when the list wraps it for header or footer
     * views; null when it has another adapter or none.
     */
    public static ListItemAdapter fromListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof ListItemAdapter) {
            return (ListItemAdapter) adapter;
        }
        return null;
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter reports a single view type, so recycled views from any item arrive here, and
        // the row must check whether convertView fits it.
        return items.get(position).getView(context, convertView, parent);
    }
}
