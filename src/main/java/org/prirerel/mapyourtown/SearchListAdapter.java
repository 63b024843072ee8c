/*
 * Adapts a list of SearchResult objects for a ListView, showing each name in a row inflated from
 * the layout named searchlistrow. A ViewHolder stored in the row's tag caches the text view, so
 * recycled rows skip the lookup.
 */
package org.prirerel.mapyourtown;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.prirerel.mapyourtown.util.ResourceLookup;

public class SearchListAdapter extends BaseAdapter {

	Context		context			= null;
	ArrayList<SearchResult>	items = null;

	private LayoutInflater 		inflater = null;
	
	
	private static class ViewHolder {
		public TextView textView = null;
	}

	public SearchListAdapter(Activity activity, ArrayList<SearchResult> fileList) {

		
		context = activity;
		inflater = activity.getLayoutInflater();
		
		// The list is held by reference; changes to it show after notifyDataSetChanged.
		items = fileList;
	}

	@Override
	public int getCount() {
		
		return items.size();
		
	}

	@Override
	public Object getItem(int position) {
		
		// Entries must be read from the list passed in, by position; this returns null and
		// getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A row is inflated only when there is no view to recycle; its holder then travels in the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();

			try {
				convertView = inflater.inflate(ResourceLookup.getLayoutId("searchlistrow"), null);
			} catch (ResourceLookup.ResourceNotFoundException e1) {
				e1.printStackTrace();
			}
		
			try {
				holder.textView = (TextView) convertView.findViewById(ResourceLookup.getViewId("textView_item"));
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
			
			

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		SearchResult result = items.get(position);
		holder.textView.setText(result.name);


		return convertView;
	}

}
