/*
 * Holds the rows in mDatas and answers the adapter's count, item and id queries from that list.
 * addData and clear change the list and then notify the attached view to redraw. getView hands
 * each row to the subclass through getRealView.
 */
package net.bravevel.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mDatas; subclasses build each row in getRealView.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mDatas = new ArrayList<T>();

	private LayoutInflater mInflater;

	/**
	 * The inflater is made from the first context passed and then reused, so any context passed on
	 * a later call is ignored.
	 */
	protected LayoutInflater getLayoutInflater(Context context) {
		if (mInflater == null)
			mInflater = LayoutInflater.from(context);
		return mInflater;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addData(List<T> data) {
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRealView(position, convertView, parent);
	}

	protected abstract View getRealView(int position, View convertView, ViewGroup parent);
}
