/*
 * Flattens sections into one list, with each section a header row followed by its item rows. Every
 * flat-position call finds the section by walking sections from the start, so lookups cost time in
 * proportion to the number of sections. An in-section position of -1 marks a header row.
 */
package com.welrozo.voice.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Turns sections into one flat list: each section is a header row followed by its rows.
 */
public abstract class SectionedBaseAdapter extends android.widget.BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int pos);

	public abstract long getItemId(int section, int pos);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int pos, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++)
			count += 1 + getCountForSection(i);
		return count;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int pos = getPositionInSectionForPosition(position);
		// Header rows have no item, so this returns null for them.
		return pos < 0 ? null : getItem(section, pos);
	}

	@Override
	public long getItemId(int position) {
		int section = getSectionForPosition(position);
		int pos = getPositionInSectionForPosition(position);
		// Header rows report id -1.
		return pos < 0 ? -1 : getItemId(section, pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int pos = getPositionInSectionForPosition(position);
		return pos < 0 ? getSectionHeaderView(section, convertView, parent)
				: getItemView(section, pos, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Headers and items are separate view types, so a header's convertView is never passed to
		// getItemView.
		return 2;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}

	/** The section the flat position falls in (the last one past the end). */
	public int getSectionForPosition(int position) {
		int sections = getSectionCount();
		int start = 0;
		for (int i = 0; i < sections; i++) {
			int end = start + 1 + getCountForSection(i);
			if (position < end)
				return i;
			start = end;
		}
		return sections - 1;
	}

	/** The row within its section, or -1 for the section's header row. */
	public int getPositionInSectionForPosition(int position) {
		int sections = getSectionCount();
		int start = 0;
		for (int i = 0; i < sections; i++) {
			int end = start + 1 + getCountForSection(i);
			if (position < end)
				return position - start - 1;
			start = end;
		}
		// Past the end the result counts on from the last section's start, beyond its rows.
		return position - start - 1;
	}
}
