/*
 * An abstract list row. ListItemAdapter calls getView for each position it shows, and the adapter
 * back-reference lets the row reach the adapter that holds it.
 */
package com.drateno.common.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a ListItemAdapter; the row builds its own view.
 */
public abstract class ListItem {
    /**
     * Null until setAdapter is called; ListItemAdapter's constructor sets it for the items already
     * in its list.
     */
    private ListItemAdapter adapter;

    public void setAdapter(ListItemAdapter adapter) {
        this.adapter = adapter;
    }

    public ListItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * convertView is a recycled row view, possibly built by another kind of item, or null.
     */
    public abstract View getView(Context context, View convertView, ViewGroup parent);
}
