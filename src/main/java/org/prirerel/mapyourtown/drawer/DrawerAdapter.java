/*
 * Supplies list rows from DrawerItem objects, each showing the item's icon resource and title and,
 * when enabled, its counter text. getItem returns the DrawerItem itself and getItemId returns its
 * position. getView inflates drawer_list_item only when no view is recycled. It keeps no holder,
 * so each call finds the icon, title and counter views again by ids resolved through
 * ResourceLookup.
 */
package org.prirerel.mapyourtown.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.prirerel.mapyourtown.util.ResourceLookup;

public class DrawerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DrawerItem> items;

	public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			try {
				convertView = inflater.inflate(ResourceLookup.getLayoutId("drawer_list_item"), null);
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		ImageView icon = null;
		TextView title = null;
		TextView counter = null;

		try {
			icon = (ImageView) convertView.findViewById(ResourceLookup.getViewId("icon"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}

		try {
			title = (TextView) convertView.findViewById(ResourceLookup.getViewId("title"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}

		try {
			counter = (TextView) convertView.findViewById(ResourceLookup.getViewId("counter"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}

		// getIcon holds a drawable resource id, which is passed straight to setImageResource.
		icon.setImageResource(items.get(position).getIcon());        
		title.setText(items.get(position).getTitle());

		// displaying count
		// check whether it set visible or not
		if (items.get(position).isCounterVisible()) {
			counter.setText(items.get(position).getCounter());
		}
		else {
			// hide the counter view
			counter.setVisibility(View.GONE);
		}

		return convertView;
	}

}
