/*
 * Shows a list of SearchResult objects in rows from the searchpoirow layout. Each row holds the
 * result's name and its accuracy value, formatted as a distance followed by a unit string. getView
 * recycles rows through a holder kept in the view tag, as the other list adapters here do. It
 * resolves every layout, view and string id by name through ResourceLookup.
 */
package org.prirerel.mapyourtown;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;

public class PoiAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<SearchResult> items = null;
	private LayoutInflater inflater =  null;

	public PoiAdapter(Activity context, ArrayList<SearchResult> items) {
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
		
		PoiViewHolder holder;
		if(convertView == null) {
			holder = new PoiViewHolder();
  
			try {
				convertView = inflater.inflate(ResourceLookup.getLayoutId("searchpoirow"), null);
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}

			try {
				holder.title = (TextView) convertView.findViewById(ResourceLookup.getViewId("textView_title"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}

			try {
				holder.dist = (TextView) convertView.findViewById(ResourceLookup.getViewId("textView_dist"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}

			convertView.setTag(holder);
		}
		else {
			holder = (PoiViewHolder) convertView.getTag();
		}
		
		SearchResult entry = items.get(position);
		holder.title.setText(entry.name);
		
		// The pattern prints at most two decimals and drops trailing zeros: 3.14159 becomes
		// "3.14", 12.5 stays "12.5" and 7.0 becomes "7".
		DecimalFormat df = new DecimalFormat("#.##");
		String meters = null;
		
		// The unit text is fetched from the l_meter_value string on every row and appended after a
		// space, giving for example "3.14 " followed by that text. If the lookup throws, meters
		// stays null and the row text ends in the word null.
		try {
			meters = context.getResources().getString(ResourceLookup.getStringId("l_meter_value"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		} 
		
		holder.dist.setText(df.format(entry.accuracy) + " " + meters);

		return convertView;
	}

	private static class PoiViewHolder {
		TextView title;
		TextView dist;
    }
}
