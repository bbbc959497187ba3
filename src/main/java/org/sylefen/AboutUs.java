/*
 * Shows the articles of one fixed category and offers the other categories through an action-bar
 * drop-down. onCreate requests the item list for category 611 and turns its "nodes" and "essays"
 * into LazyAdapter rows; tapping a row opens SingleMenuItemActivity with that article's fields.
 * Each time the activity starts, setupcategories loads the category list, from the "menu" cache
 * file if it has content and otherwise from the server. It then fills the shared data list and
 * binds it to list navigation, so choosing a category opens ItemsActivity. readCache and
 * getCacheDirectory supply the cached text.
 */
package org.sylefen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends Activity {

	// All static variables
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_SUMMARY = "summary";
	static final String KEY_DETAILS = "details";
	static final String KEY_THUMB_URL = "thumbnail";
	TextView catnameview;
	ListView list;
	LazyAdapter adapter;
	public String zcid;
	public JSONObject json;
	JSONArray contacts = null;
	private File cacheDir;
	private String[] actions = new String[]{};
	/**
	 * Backs the navigation drop-down. Entry 0 is the first-page item, and entries from 1 onward
	 * are the categories in server order.
	 */
	final List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		zcid = "611";
		String URL = "http://www.app-server.example/mobileapp/android/3_0_3/items.php?cid="+zcid;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_detail);
		final Typeface custom_font = Typeface.createFromAsset(getAssets(),"fonts/GE Flow Bold.otf");
		catnameview = (TextView) findViewById(R.id.categoryname);
		catnameview.setTypeface(custom_font);
		// The third argument differs from the 1 used for the category request; its meaning lies in
		// JSONParserAsync.
		JSONParserAsync jParser = new JSONParserAsync(AboutUs.this,URL,3);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jParser.makeHttpRequest1(URL, "POST", params);
		list = (ListView) findViewById(android.R.id.list);
		// Must run after catnameview is assigned, because CreatingDataArrayList writes each
		// category name into it.
		adapter = CreatingDataArrayList(AboutUs.this,json);
		list.setAdapter(adapter);
		// Click event for single list row
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Summary and article id are read from the row's views, while title and thumbnail
				// come from the adapter item.
				String summary = ((TextView) view.findViewById(R.id.summary)).getText().toString();
				String artid = ((TextView) view.findViewById(R.id.essid)).getText().toString();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> itemholder = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				
				Intent in = new Intent(getApplicationContext(),SingleMenuItemActivity.class);
				in.putExtra(KEY_TITLE, (String) itemholder.get(KEY_TITLE));
				in.putExtra(KEY_THUMB_URL, (String) itemholder.get(KEY_THUMB_URL));
				in.putExtra(KEY_SUMMARY, summary);
				in.putExtra("essid", artid);
				in.putExtra("catid", zcid);
				// The details extra carries the item's "content" value, not its "details" value.
				in.putExtra(KEY_DETAILS, (String) itemholder.get("content"));
				startActivity(in);
			}
		});
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
		try {
			// A JSONException from parsing cached text ends up here and is only logged. In that
			// case the navigation is not set up for this start.
			setupcategories();
		} catch (JSONException e) {e.printStackTrace();
			Log.d("AppLee", "There is an exception");}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void setupcategories() throws JSONException{
		String TAG_NODES = "nodes";
        String KEY_CATNAME = "cname";
        String KEY_ID = "cid";
	    String URL = "http://www.app-server.example/mobileapp/android/3_0_3/categoriesjson.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json;
		String Fileread = "";
		// readCache returns an empty string when the file is missing or unreadable, which sends
		// the request to the server instead.
		Fileread = readCache(getApplicationContext(), "menu");
		if (Fileread.length()==0){
			JSONParserAsync jParser = new JSONParserAsync(AboutUs.this,URL,1);
			json = jParser.makeHttpRequest1(URL, "POST", params);
		}
		else{ json = new JSONObject(Fileread);}
		// onStart runs every time the activity becomes visible, so clearing keeps the categories
		// from being appended again.
		data.clear();
		try { // Getting Array of Contacts
			JSONArray nodes1 = json.getJSONArray(TAG_NODES);
			int nodeslength = nodes1.length();
			// One extra slot holds the first-page title at index 0. The categories are therefore
			// shifted by one, matching their positions in data.
			actions = new String[nodeslength+1];
			actions[0] = "الصفحة الأولى";
			map = new HashMap<String, String>();
            map.put(KEY_TITLE, "الصفحة الأولى");
            // Catid "0" marks the first page; the navigation listener opens nothing for it.
            map.put("catid", "0");
            data.add(map);
			// looping through All Nodes
			for(int i = 0; i < nodeslength; i++){ TextView CatName;
				CatName = new TextView(getApplicationContext());
				CatName.setTextAppearance(getApplicationContext(), R.style.boldText);
				CatName.setBackgroundResource(R.color.highlightedTextViewColor);
				CatName.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
				JSONObject c = nodes1.getJSONObject(i);
				Pair<String, TextView> pair = new Pair<String, TextView>(c.getString(KEY_ID), CatName);
				pair.second.setText(c.getString(KEY_CATNAME) + " | ");
				actions[i+1] = c.getString(KEY_CATNAME);

				map = new HashMap<String, String>();
                map.put(KEY_TITLE, c.getString(KEY_CATNAME));
                map.put("catid", c.getString(KEY_ID));
                data.add(map);
			}
		} 
		catch (JSONException e) { e.printStackTrace();}

		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.menuspinner, 
                new String[] {KEY_TITLE}, 
                new int[] {android.R.id.text1});
		
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			HashMap<String,String> map = data.get(itemPosition);
                 // only the first key of the selected entry is examined
                 Iterator<String> myVeryOwnIterator = map.keySet().iterator();
                 String key = myVeryOwnIterator.next();
                 String value = map.get(key);
                 // Any value other than "0" is passed to ItemsActivity as the category id.
                 if(!value.equals("0")){
					String cid = value;
					String catname = "";
					Intent in = new Intent (AboutUs.this,ItemsActivity.class);
					in.putExtra("catname", catname);
					in.putExtra("catid", cid);
					startActivity(in);
				}
				// Returning false reports that the selection was not handled here.
				return false;
			 }
		};
		getActionBar().setListNavigationCallbacks(adapter, navigationListener);

	}

	public void gotofirstpage(View view)  {
		Intent in = new Intent(this,ExpandableList1.class);
		startActivity(in);
	}

	/**
	 * Each node supplies a category name and an "essays" array, and each essay becomes one row
	 * map. The rows from every node are joined into one list. The category label ends up showing
	 * the last node's name. If a JSONException occurs, the rows parsed before it are kept.
	 */
	public LazyAdapter CreatingDataArrayList(Activity classactivity, JSONObject json) {
		// Hashmap for ListView
		ArrayList<HashMap<String, String>> catstList = new ArrayList<HashMap<String, String>>();
		try { // Getting Array of Contacts
			contacts = json.getJSONArray("nodes");
			int listlength = contacts.length();
			// looping through All Nodes
			for(int i = 0; i < listlength; i++){
				JSONObject c = contacts.getJSONObject(i);
				String catname = c.getString("catname");
				catnameview.setText(catname);
				JSONArray essays = contacts.getJSONObject(i).getJSONArray("essays");
				int y = essays.length();
				for(int j = 0; j < y; j++){
					JSONObject ess = essays.getJSONObject(j);
					String id = ess.getString(KEY_ID);
					String title = ess.getString(KEY_TITLE);
					String summary = ess.getString(KEY_SUMMARY);
					String details = ess.getString(KEY_DETAILS);
					String content = ess.getString("content");
					String thumbnail = ess.getString(KEY_THUMB_URL);
					// The server returns a relative path, so the host is prefixed here.
					thumbnail = "http://www.app-server.example/"+thumbnail;
					// Now add all the variables to a map
					HashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put(KEY_ID, id);
					map.put(KEY_TITLE, title);
					map.put(KEY_SUMMARY, summary);
					map.put(KEY_DETAILS, details);
					map.put(KEY_THUMB_URL, thumbnail);
					map.put("content", content);
					catstList.add(map);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
		// Also stored in the adapter field, so the field and the return value are the same object.
		adapter = new LazyAdapter(classactivity, catstList);
		return adapter;
	}
	private File getCacheDirectory(Context context, String Filename){
		// Uses the app's external files directory when external storage is mounted, and the
		// internal files directory otherwise. The result is also kept in cacheDir.
		boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (state){ cacheDir = new File(context.getExternalFilesDir(""), Filename);}
		else{  cacheDir = new File(context.getFilesDir(), Filename);}
		return cacheDir;
	}

	private String readCache(Context context,String Filename ) {
		String ret = "";
		try {
			FileInputStream inputStream = new FileInputStream(getCacheDirectory(context, Filename));
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				// Lines are joined without separators, which still suits JSON text but drops line
				// breaks.
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (Exception e) { e.printStackTrace();}
		return ret;
	}

}
