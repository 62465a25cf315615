// Stand-in for StickyListHeaders in its old package (com.emilsjolander.components.stickylistheaders):
// only the newer se.emilsjolander.stickylistheaders package is served by a registry.
// A plain ListView: given a StickyListHeadersAdapter, each row becomes a vertical box holding the
// group's header view (from getHeaderView, only above the first item of a group, i.e. where
// getHeaderId differs from the previous position's) and then the item view. Positions, ids and
// items are the adapter's own; the header does not stay pinned while scrolling.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {
	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new HeaderAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	/** Row box: header (when shown) above the item. */
	static final class Row extends LinearLayout {
		View header, item;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	/** Wraps the app's adapter; observers are registered on it, so its notifyDataSetChanged works. */
	static final class HeaderAdapter implements ListAdapter {
		final StickyListHeadersAdapter inner;

		HeaderAdapter(StickyListHeadersAdapter inner) {
			this.inner = inner;
		}

		boolean startsGroup(int position) {
			return position == 0 || inner.getHeaderId(position) != inner.getHeaderId(position - 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
			View item = inner.getView(position, row.item, row);
			if (item != row.item) {
				if (row.item != null) row.removeView(row.item);
				detach(item);
				row.addView(item);
				row.item = item;
			}
			if (startsGroup(position)) {
				View header = inner.getHeaderView(position, row.header, row);
				if (header != row.header || header.getParent() != row) {
					if (row.header != null) row.removeView(row.header);
					detach(header);
					row.addView(header, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					row.header = header;
				}
			} else if (row.header != null && row.header.getParent() == row) {
				row.removeView(row.header); // kept in row.header for reuse
			}
			return row;
		}

		private static void detach(View v) {
			if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}
	}
}
