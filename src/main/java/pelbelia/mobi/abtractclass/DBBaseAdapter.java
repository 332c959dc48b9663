/*
 * Base list adapter over an untyped list that it holds by reference. The count and the items come
 * straight from the list, an item's id is its position, and every row is drawn by getNormalView. A
 * null list shows no rows.
 */
package pelbelia.mobi.abtractclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class DBBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<?> mListObjects;

	public DBBaseAdapter(Context mContext, ArrayList<?> mListObjects) {
		this.mContext = mContext;
		this.mListObjects = mListObjects;
	}

	@Override
	public int getCount() {
		return mListObjects != null ? mListObjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getNormalView(position, convertView, parent);
	}

	public abstract View getNormalView(int position, View convertView, ViewGroup parent);

	/**
	 * Subclasses must supply this, but getView never calls it.
	 */
	public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);
}
