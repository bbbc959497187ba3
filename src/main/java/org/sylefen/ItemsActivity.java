/*
 * Lists the essays of one category, whose id arrives in the "catid" extra and is sent as the cid
 * query parameter. The response's nodes are flattened into a single list of maps that feeds a
 * LazyAdapter, and the last node's category name becomes the screen heading. Tapping a row
 * forwards its fields to SingleMenuItemActivity. On every start the action-bar drop-down is
 * rebuilt as in ExpandableList1, except that picking a category opens another ItemsActivity.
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

public class ItemsActivity extends Activity {
	/**
	 * Keys shared by the row maps built in CreatingDataArrayList and by the extras sent to the
	 * detail screen.
	 */
	static final String KEY_ID = "id";
	static final String KEY_TITLE  = "title";
	static final String KEY_SUMMARY = "summary"; 
	static final String KEY_THUMB_URL = "thumbnail";
	static final String KEY_DETAILS = "details";
	

	HashMap<String, String> map;
	LazyAdapter adapter;
	private File cacheDir;
	
	/**
	 * Holds the last "nodes" array parsed by CreatingDataArrayList.
	 */
	JSONArray contacts = null;
	// ListView
		ListView list;
		TextView catnameview;
		/**
		 * Category id from the launching intent; it is also forwarded with each tapped row.
		 */
		public String zcid;
		public JSONObject json;
		/**
		 * Drop-down rows: home at index 0, category i at i+1. Positions reported by the action bar
		 * index this list.
		 */
		final List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// array of titles
		private String[] actions = new String[] {
			};
		
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The intent is read before super.onCreate only to build the URL. A missing extra leaves
		// zcid null, and string concatenation then ends the query in "cid=null".
		Intent getext =  getIntent();
		zcid = getext.getStringExtra("catid");
		String URL = "http://www.newsportal.example/mobileapp/android/3_0_3/items.php?cid="+zcid;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_detail);
		
		//setting the typeface for the category name
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/GE Flow Bold.otf");
		catnameview =(TextView)findViewById(R.id.categoryname);
		catnameview.setTypeface(custom_font);

		// Getting JSON from URL
		JSONParserAsync jParser = new JSONParserAsync(this,URL,3);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Sent as POST with no body parameters; the category id travels only in the query string.
		JSONObject json = jParser.makeHttpRequest1(URL, "POST", pairs);

		// Get ListView
		list = (ListView)findViewById(android.R.id.list);
		// set to the adapter
		adapter = CreatingDataArrayList(this,json);
		// CreatingDataArrayList also sets the heading text, so it must run after catnameview is
		// looked up above.
		list.setAdapter(adapter);
		// Selecting on item listener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// getting values from selected ListItem
				String summary = ((TextView) view.findViewById(R.id.summary)).getText().toString();
				// Summary and essay id are read from the tapped row's views, while title,
				// thumbnail and content come from the adapter's item at this position, cast to the
				// row map.
				String artid = ((TextView) view.findViewById(R.id.essid)).getText().toString();
				HashMap<String, Object> itemholder;
				itemholder = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				// Starting single contact activity
				Intent in = new Intent(getApplicationContext(),
						SingleMenuItemActivity.class);
				// The thumbnail is already a full URL here, because it was prefixed when the rows
				// were built.
				in.putExtra(KEY_TITLE, (String)itemholder.get("title"));
				in.putExtra(KEY_THUMB_URL, (String)itemholder.get("thumbnail"));
				in.putExtra(KEY_SUMMARY, summary);
				in.putExtra("essid", artid);
				in.putExtra("catid", zcid);
				// content is sent under "details", the same key ExpandableList1 uses for essay
				// content; the row's own details field is not forwarded.
				in.putExtra(KEY_DETAILS, (String)itemholder.get("content"));

				startActivity(in);

			}
		});
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, and setupcategories clears data before refilling it, so repeated
		// starts do not duplicate categories. Parse errors from the cached menu are only logged.
		try {
			setupcategories();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("AppLee","There is an exception");
		}
	}



	@Override
	public void onStop() {
		super.onStop();

	}
	
	/**
	 * Same drop-down build as in ExpandableList1: the cached "menu" JSON when it is non-empty,
	 * otherwise a request. Each node's cid and cname become a data row after the home row, whose
	 * catid is "0".
	 */
	private void setupcategories() throws JSONException{
		String TAG_NODES = "nodes";
		final String KEY_CATNAME = "cname";
		final String KEY_ID = "cid";
		/**
		 * specifying the link for the file that contain the categories information
		 * which we are going to use for navigation panel "the small text on the top"
		 * */
		String URL = "http://www.newsportal.example/mobileapp/android/3_0_3/categoriesjson.php";
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		/**
		 * start implementing the navigation panel for that news 
		 * 
		 * */
		String Fileread = readCache(getApplicationContext(),"menu");
		JSONObject json; 
		// An empty string from readCache means no cache; malformed cache text makes the JSONObject
		// constructor throw out of this method.
		if (Fileread.length() == 0){
			JSONParserAsync jParser = new JSONParserAsync(this,URL,1);
			 json = jParser.makeHttpRequest1(URL, "POST", pairs);
		}else{
			json = new JSONObject(Fileread);
		}

		data.clear();
		JSONArray nodes1 ;

		// Getting Array of nodes
		try {
			nodes1 = json.getJSONArray(TAG_NODES);
			// looping through All categories
			int nodeslength = nodes1.length();
			// Example: 5 categories give 6 action slots, with home at 0 and category i at i+1.
			actions = new String[nodeslength+1];
			actions[0] = "الصفحة الأولى" ;
			// setting for the default values of the home position
			map = new HashMap<String, String>();
			map.put("title","الصفحة الأولى");
			map.put("catid","0");
			// adding the home entry to the navigation data
			data.add(map);
			for (int i=0; i<nodeslength;i++){
				TextView CatName =new TextView(getApplicationContext());
				CatName.setTextAppearance(getApplicationContext(),R.style.boldText);
				final Pair <String,TextView> pair;
				CatName.setBackgroundResource(R.color.highlightedTextViewColor);		
				CatName.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
				JSONObject c = nodes1.getJSONObject(i);
				pair = new Pair <String, TextView> (c.getString(KEY_ID),CatName);
				pair.second.setText(c.getString(KEY_CATNAME)+" | ");
				actions[i+1] =c.getString(KEY_CATNAME);
				map = new HashMap<String, String>();
				map.put("title", c.getString(KEY_CATNAME));
				map.put("catid", c.getString(KEY_ID)); 
				data.add(map);
			}


		}catch (JSONException e) {
			// If "nodes" is missing, nothing is added, and the drop-down below is still installed
			// over whatever data holds.
			e.printStackTrace();
		}
		SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.menuspinner,new String[]{"title"},new int[]{android.R.id.text1});
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
			
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				String catname;
				HashMap<String, String>  entry =  data.get(itemPosition);
				Iterator<String> myVeryOwnIterator = entry.keySet().iterator();
				String p = "0";
				// only the first key of the entry is checked
				String key=myVeryOwnIterator.next();
				// Compares the value under the map's first iterated key with "0". Any other value
				// opens a fresh ItemsActivity with that value as catid.
				String value=entry.get(key);
				if (!value.equals(p)){
					catname = "";
					String cid = value;
					Intent in = new Intent(ItemsActivity.this,ItemsActivity.class);
					in.putExtra("catname", catname);
					in.putExtra("catid", cid);
					startActivity(in);
				}
				// false tells the action bar the selection was not consumed.
				return false;
			}
		};
		getActionBar().setListNavigationCallbacks(adapter, navigationListener);
	}
	
	/**
	 * Returns to the home screen by starting a new ExpandableList1.
	 */
	public void gotofirstpage(View view){
		Intent in = new Intent(this,ExpandableList1.class);
		startActivity(in);
	}

	
	/**
	 * Flattens every node's essays into one list, in document order; each row is a LinkedHashMap,
	 * so its keys keep insertion order. A JSONException stops at the failing entry but keeps the
	 * rows already added, and the adapter is built either way.
	 */
	public LazyAdapter CreatingDataArrayList(Activity classactivity,JSONObject json){
		
		String TAG_NODES = "nodes";
		final String KEY_CATNAME = "catname";
		final String KEY_ESSAYS = "essays";
		ArrayList<HashMap<String, String>> catstList = new ArrayList<HashMap<String,String>>();

		try {
			contacts = json.getJSONArray(TAG_NODES);
			// looping through All Contacts
			int listlength =contacts.length();

			for (int i = 0; i < listlength; i++) {
				JSONObject c = contacts.getJSONObject(i);

				// Catname
				String catname = c.getString(KEY_CATNAME);
				// Set once per node, so when there are several nodes the heading shows the last
				// node's name.
				catnameview.setText(catname);
				JSONArray essays = contacts.getJSONObject(i).getJSONArray(KEY_ESSAYS);
				int y = essays.length();

				for (int j=0;j<y;j++){
					JSONObject ess = essays.getJSONObject(j);
					String id = ess.getString(KEY_ID);
					String title = ess.getString(KEY_TITLE);
					String summary = ess.getString(KEY_SUMMARY);
					// Both details and content are required; an essay missing either one throws
					// and ends the parse there.
					String details = ess.getString(KEY_DETAILS);
					String content = ess.getString("content");

					String thumbnail = ess.getString(KEY_THUMB_URL);
					// making the image url
					thumbnail = "http://www.newsportal.example/"+thumbnail;


					// tmp hashmap for single contact
					HashMap<String, String> map = new LinkedHashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(KEY_ID, id);
					map.put(KEY_TITLE, title);
					map.put(KEY_SUMMARY, summary);
					map.put(KEY_DETAILS, details);

					// The site root is prefixed before storing, so rows hold full thumbnail URLs.
					map.put(KEY_THUMB_URL,thumbnail);
					map.put("content", content);
					// adding HashList to ArrayList
					catstList.add(map);

				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Getting adapter by passing the data ArrayList
		adapter =new LazyAdapter(classactivity, catstList);

		return adapter;

	}
	/**
	 * Picks the external files directory when storage is mounted, otherwise internal files, and
	 * records the result in cacheDir.
	 */
	private File getCacheDirectory(Context context,String fileIden){
		String state = Environment.getExternalStorageState();


		if (state.equals(Environment.MEDIA_MOUNTED)){
			cacheDir = new File(context.getExternalFilesDir(""), fileIden);
			return cacheDir;
		}else {
			cacheDir = new File(context.getFilesDir(), fileIden);
			return cacheDir;
		}

	}
	/**
	 * Concatenates the file's lines with no separators; any failure, including a missing file,
	 * gives an empty string.
	 */
	private String readCache(Context context,String cachingfile){
		String ret = "";

		try {
			FileInputStream inputStream = new FileInputStream(getCacheDirectory(context,cachingfile));

			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	
}
