// Stand-in for StickyListHeaders in its old package (com.emilsjolander.components.stickylistheaders):
// only the newer se.emilsjolander.stickylistheaders package is served by a registry.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A list adapter whose items fall into groups; consecutive positions with one header id form a group. */
public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
