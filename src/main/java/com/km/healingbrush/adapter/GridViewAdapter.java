package com.km.healingbrush.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.healingbrush.R;
import com.km.healingbrush.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells of saved creations: a thumbnail loaded by the image loader and the date label.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {

	private int layoutResourceId;

	public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	public void updateItems(ArrayList<ImageItem> data) {
		clear();
		addAll(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		ImageItem item = getItem(position);
		((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(),
				(ImageView) row.findViewById(R.id.image));
		return row;
	}

	/**
	 * Lets go of the decoded thumbnails held in the loader's memory cache.
	 */
	public void cleanMemory() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
