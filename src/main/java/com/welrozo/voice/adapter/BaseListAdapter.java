/*
 * Base adapter that reads rows from a LinkedList. The list is given with setData, and subclasses
 * build each row in getView using mInflater.
 */
package com.welrozo.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.LinkedList;

/**
 * A list adapter over a LinkedList given with setData; subclasses make the rows in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	private LinkedList<T> mData;

	public BaseListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(LinkedList<T> data) {
		// Keeps the caller's list itself, so later changes to it show on the next
		// notifyDataSetChanged.
		mData = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Before setData the list is null and the adapter reports 0 rows.
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}
}
