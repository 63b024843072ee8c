/*
 * Binds a list of HistoryEntry objects to rows from the searchhistoryrow layout, showing each
 * entry's title and created text plus an icon chosen by its type. getView inflates a row only when
 * no recycled view is offered. It caches the title and created TextViews in a holder stored as the
 * view's tag and reuses that holder on later calls. Layout, view and drawable ids are resolved by
 * name through ResourceLookup, each in its own try block because the lookups declare a checked
 * exception.
 */
package org.prirerel.mapyourtown;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;

public class HistoryAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<HistoryEntry> items = null;
	private LayoutInflater inflater =  null;

	public HistoryAdapter(Activity context, ArrayList<HistoryEntry> items) {
		super();
		this.context = context;
		inflater = context.getLayoutInflater();
		this.items = items;		
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HistoryViewHolder holder;
		if(convertView == null) {
			holder = new HistoryViewHolder();
  
			try {
				convertView = inflater.inflate(ResourceLookup.getLayoutId("searchhistoryrow"), null);
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				holder.title = (TextView) convertView.findViewById(ResourceLookup.getViewId("textView_title"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}

			try {
				holder.created = (TextView) convertView.findViewById(ResourceLookup.getViewId("textView_created"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}

			convertView.setTag(holder);
		}
		else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		
		HistoryEntry entry = items.get(position);
		
		try
		{
	      // The icon view is found again on every call rather than kept in the holder. Both
	      // branches set an image, so a recycled row never keeps its earlier entry's icon. Type 2
	      // gets btn_point and any other type value gets btn_search.
	      if(entry.getType() == 2)
	    	  ((ImageView)convertView.findViewById(ResourceLookup.getViewId("iconImage")))
	    	  	.setImageResource(ResourceLookup.getDrawableId("btn_point"));
	      else
	    	  ((ImageView)convertView.findViewById(ResourceLookup.getViewId("iconImage")))
	    	  	.setImageResource(ResourceLookup.getDrawableId("btn_search"));
	    } 
		catch (ResourceNotFoundException e){
	      e.printStackTrace();
	    }     
	
		holder.title.setText(entry.getTitle());
		holder.created.setText(entry.getCreated());

		 return convertView;
	}

	private static class HistoryViewHolder {
		TextView title;
		TextView created;
	}
}
