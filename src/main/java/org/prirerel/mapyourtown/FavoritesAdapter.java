/*
 * Binds a list of Favorite objects to rows inflated from the searchfavoritesrow layout, filling
 * each row's title and created TextViews. getView inflates and wires a row only when the list
 * offers no view to recycle. It then stores a holder with the two TextViews as the view's tag, so
 * later calls reuse them without findViewById. The adapter keeps a reference to the caller's list,
 * so getCount and getView read its current contents.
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
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;

public class FavoritesAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<Favorite> items = null;
	private LayoutInflater inflater =  null;

	public FavoritesAdapter(Activity context, ArrayList<Favorite> items) {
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
		
		FavoritesViewHolder holder;
		if(convertView == null) {
			holder = new FavoritesViewHolder();
  
			try {
				// With a null root the row is inflated detached, and its top element's layout
				// attributes are not applied from a parent. Ids are resolved by name, so a renamed
				// layout or view only shows up at run time.
				convertView = inflater.inflate(ResourceLookup.getLayoutId("searchfavoritesrow"), null);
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
			holder = (FavoritesViewHolder) convertView.getTag();
		}
		
		// position indexes the same list that getCount sized, so it runs from 0 to items.size() -
		// 1.
		Favorite entry = items.get(position);
		holder.title.setText(entry.getTitle());
		holder.created.setText(entry.getCreated());

		 return convertView;
	}

	private static class FavoritesViewHolder {
		TextView title;
		TextView created;
    }
}
