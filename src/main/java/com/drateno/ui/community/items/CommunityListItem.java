/*
 * Common base for community list rows. It stores the index given at construction for subclasses to
 * use.
 */
package com.drateno.ui.community.items;

import com.drateno.common.list.ListItem;

/**
 * A row of a community list; index is its position in the batch it arrived with.
 */
public abstract class CommunityListItem extends ListItem {
    protected int index;

    public CommunityListItem(int index) {
        this.index = index;
    }
}
