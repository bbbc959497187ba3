/*
 * Adapts a list of string maps to list_row views: getCount and getItem read the list directly, a
 * row's id is its position, and getView fills the title, summary and essay id text views from the
 * ItemsActivity keys and asks Picasso to load the thumbnail URL into the image view, showing the
 * default drawable until it arrives.
 */
package org.sylefen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a category page: title, summary, thumbnail and the hidden essay id of each map. The item
 * of a row is its map.
 */
public class LazyAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;

	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is refilled as it is, and list_row is inflated only when the list has
		// none to offer; attachToRoot is false because the list itself adds the returned view to
		// parent.
		if (v == null) {
			v = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
		}
		HashMap<String, String> item = data.get(position);
		((TextView) v.findViewById(R.id.title)).setText(item.get(ItemsActivity.KEY_TITLE));
		((TextView) v.findViewById(R.id.summary)).setText(item.get(ItemsActivity.KEY_SUMMARY));
		((TextView) v.findViewById(R.id.essid)).setText(item.get(ItemsActivity.KEY_ID));
		ImageView thumb_image = (ImageView) v.findViewById(R.id.list_image);
		Picasso.with(activity).load(item.get(ItemsActivity.KEY_THUMB_URL)).placeholder(R.drawable.itemdefault).into(thumb_image);
		return v;
	}
}
