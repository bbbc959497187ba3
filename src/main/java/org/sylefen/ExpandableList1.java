/*
 * Builds a news home screen. At creation it requests a JSON document of categories with their
 * essays, turns it into group titles and child Composer arrays, and shows them in an expandable
 * list that keeps one group open at a time. On every start it rebuilds the action-bar drop-down,
 * either from a cached "menu" file or, when that file is empty, from a second request, and picking
 * a category opens ItemsActivity with that category's id. Tapping a child packs the essay's fields
 * into extras for SingleMenuItemActivity. The shared data list backs both the drop-down adapter
 * and its listener, so a drop-down position is an index into data.
 */
package org.sylefen;

import android.app.ActionBar;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableList1 extends ExpandableListActivity {
	/**
	 * Intent extra keys used by onChildClick when it opens the detail screen; the title, id and
	 * thumbnail go out under these names.
	 */
	static final String FASTNEWS_ID = "id";
	static final String FASTNEWS_TITLE  = "title";
	static final String FASTNEWS_DATE = "date"; 
	static final String FASTNEWS_THUMB_URL = "thumbnail";



	/**
	 * Scratch map reused by setupcategories; each pass allocates a new map before adding it to
	 * data, so entries already in data are never overwritten.
	 */
	HashMap<String, String> map;	
	/**
	 * Holds the MyExpandableListAdapter built in onCreate; onChildClick reads rows and children
	 * back through it.
	 */
	ExpandableListAdapter mAdapter;
	LinearLayout myMenu;
	/**
	 * Every getCacheDirectory call overwrites this with the last file it resolved.
	 */
	private File cacheDir;
	AsyncTask<Void, Void, Void> mRegisterTask;
	// array of titles
	private String[] actions = new String[] {
	};
	/**
	 * Backing rows for the drop-down: index 0 is the home entry and index i+1 is category i. The
	 * navigation listener created in setupcategories reads this same list, so a selected position
	 * is an index here.
	 */
	final List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainexpand);

		String URLPATH = "http://www.newsportal.example/mobileapp/android/3_0_3/main.php";

		/**
		 * start implementing the expandlist for that news 
		 * 
		 * */ 
		JSONParserAsync jParserEpand = new JSONParserAsync(this,URLPATH,2);
		List<NameValuePair> pairsvalue = new ArrayList<NameValuePair>();
		// The essay tree is requested with an empty parameter list, and the result goes straight
		// to the adapter, whose constructor parses it through setData.
		JSONObject jsonexpand = jParserEpand.makeHttpRequest1(URLPATH, "POST", pairsvalue);
		mAdapter = new MyExpandableListAdapter(jsonexpand,getApplicationContext());
		setListAdapter(mAdapter);

		/**
		 * END implementing the expandlist for that news 
		 * 
		 * */




		registerForContextMenu(getExpandableListView());


		//add onclick listener to the expand list items
		getExpandableListView().setOnChildClickListener(this);

		//expand the first group, when the server sent one, and keep only one group open at a time
		if (mAdapter.getGroupCount() > 0)
			getExpandableListView().expandGroup(0);

		// previousGroup starts at 0 to match the group expanded above. Example: with group 0 open,
		// expanding group 2 collapses group 0 and records 2; expanding group 3 next collapses
		// group 2.
		getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			int previousGroup = 0;

			@Override
			public void onGroupExpand(int groupPosition) {
				if(groupPosition != previousGroup)
					getExpandableListView().collapseGroup(previousGroup);
				previousGroup = groupPosition;		
			}
		});	
		
		
	
		
		

	}






	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not only once; setupcategories clears data before refilling
		// it. A JSONException from parsing the cached file reaches this point, is only logged, and
		// leaves the drop-down unset for this start.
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




	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the context menu is registered on the expandable list view, which
		// supplies ExpandableListContextMenuInfo.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

		String title = ((TextView) info.targetView).getText().toString();

		// The packed position encodes both group and child, and its type decides which parts can
		// be unpacked. The child and group cases both report the item as handled; any other type
		// returns false.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

			return true;
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			return true;
		}

		return false;
	}


	@Override
	public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id){ 
		// The row is rebuilt through the adapter, which inflates a fresh view and writes the essay
		// id into R.id.essid. Its text is read back as artid, so it equals itemholder.esid.
		TextView zessid = (TextView)(mAdapter.getChildView(groupPosition, childPosition, false, v, parent)).findViewById(R.id.essid);
		String artid = zessid.getText().toString();
		Composer itemholder = (Composer)mAdapter.getChild(groupPosition, childPosition);
		Intent in = new Intent(this, SingleMenuItemActivity.class);
		// The stored thumbnail is a path relative to the site root, so the root is prefixed here;
		// ItemsActivity sends an already prefixed value under the same key.
		String imagethumb = "http://www.newsportal.example/"+itemholder.thumb;
		in.putExtra(FASTNEWS_TITLE, itemholder.name); 
		// catid and details (the essay content) go under plain string keys that ItemsActivity also
		// uses when opening the same screen.
		in.putExtra("catid", itemholder.catid);   
		in.putExtra(FASTNEWS_ID, itemholder.esid);  
		in.putExtra("details", itemholder.content);    
		in.putExtra(FASTNEWS_THUMB_URL,imagethumb);
		in.putExtra("essid", artid);
		startActivity(in);             

		return true;
	}
	



	/**
	 * Builds the action-bar drop-down. The source is the cached "menu" file when it has any text,
	 * otherwise a request to the categories endpoint. Each node's "cid" and "cname" become a data
	 * row (catid, title) after a fixed home row whose catid is "0".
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
		// readCache returns an empty string when the file is missing or unreadable, so a length of
		// 0 means no usable cache. A non-empty but malformed file makes the JSONObject constructor
		// throw out of this method.
		if (Fileread.length() == 0){
			JSONParserAsync jParser = new JSONParserAsync(this,URL,1);
			 json = jParser.makeHttpRequest1(URL, "POST", pairs);
		}else{
			json = new JSONObject(Fileread);
		}

		// data is a field that outlives each onStart, so it is cleared first; otherwise every
		// return to this screen would append the categories again.
		data.clear();
		JSONArray nodes1 ;

		// Getting Array of nodes
		try {
			nodes1 = json.getJSONArray(TAG_NODES);
			// looping through All categories
			int nodeslength = nodes1.length();
			// One slot more than the node count, reserving index 0 for the home label. With 3
			// categories, actions has 4 entries and category i lands at i+1, matching its row in
			// data.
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
			// A missing "nodes" array or a malformed node ends the loop here. Rows added so far
			// stay in data, and the drop-down below is still installed with them; it is empty when
			// "nodes" itself is absent.
			e.printStackTrace();
		}
		// Only the title key is shown, mapped into the standard text1 view of the menuspinner
		// layout.
		SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.menuspinner,new String[]{"title"},new int[]{android.R.id.text1});
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
			
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				String catname;
				// itemPosition indexes data directly because the adapter above is built on the
				// same list.
				HashMap<String, String>  entry =  data.get(itemPosition);
				Iterator<String> myVeryOwnIterator = entry.keySet().iterator();
				String p = "0";
				// only the first key of the entry is checked
				String key=myVeryOwnIterator.next();
				// The value under the first key in HashMap iteration order is compared with "0".
				// Any other value is sent as catid to a new ItemsActivity with an empty catname;
				// "0" starts nothing.
				String value=entry.get(key);
				if (!value.equals(p)){
					catname = "";
					String cid = value;
					Intent in = new Intent(ExpandableList1.this,ItemsActivity.class);
					in.putExtra("catname", catname);
					in.putExtra("catid", cid);
					startActivity(in);
				}
				// Returning false tells the action bar the selection was not consumed.
				return false;
			}
		};
		getActionBar().setListNavigationCallbacks(adapter, navigationListener);
		
	}
	/**
	 * Opens a new instance of this screen, whose onCreate requests the essay tree again.
	 */
	public void gotofirstpage(View view){
		Intent in = new Intent(this,ExpandableList1.class);
		startActivity(in);
	}


	
	

	/**
	 * Resolves fileIden under the app's external files directory when external storage is mounted,
	 * otherwise under internal files; either way the result is also stored in cacheDir.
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
	 * Reads the whole cache file into one string, joining lines without separators. Any failure,
	 * including a missing file, is printed and yields an empty string, which callers treat as no
	 * cache.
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
	/**
	 * Adapter over the parsed essay tree. groups holds the category names and children1 holds each
	 * group's essays in the same order, so children1[g].length is the child count of group g. The
	 * tree is parsed once, in the constructor.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter{

		public final JSONObject jsonfile;
		/**
		 * Result of setData, unpacked into groups and children1 immediately afterwards.
		 */
		Pair<String[] , Composer[][]> all;
		private String[] groups ;
		private Composer[][] children1;
		public Context cnt;

		public MyExpandableListAdapter(JSONObject jsonexpand,Context context) {
			jsonfile = jsonexpand;
			all = setData(jsonfile);
			groups = all.first;
			children1=all.second;
			cnt = context;
		}
		/**
		 * Walks nodes[i].essays[j] into titles[i] and children[i][j]. Both arrays start empty, so
		 * a document without "nodes" yields zero groups. A JSONException partway through stops
		 * parsing and returns the arrays as filled so far.
		 */
		public Pair<String[] , Composer[][]> setData(JSONObject jsonexpand){  
			String TAG_NODES = "nodes";
			final String KEY_CATNAME = "catname";
			final String KEY_ESSAYS = "essays";
			final String KEY_ID = "id";
			final String KEY_TITLE = "title";
			final String KEY_SUMMARY = "summary";
			final String KEY_THUMB_URL = "thumbnail";
			final String KEY_CONTENT = "content";
			final String KEY_CATID = "catid";
			JSONArray nodes =null ;
			String titles [] = {} ;
			Composer tempsection [] = {} ;
			Composer temparrays [][] = new Composer[0][] ;
			try{
				nodes = jsonexpand.getJSONArray(TAG_NODES);
				int ylength = nodes.length(); 
				titles = new String[ylength];
				temparrays = new Composer[ylength][];

				for (int i=0;i<ylength ;i++){
					JSONObject c = nodes.getJSONObject(i);
					String catname = c.getString(KEY_CATNAME);
					titles[i] = catname;
					JSONArray essays = nodes.getJSONObject(i).getJSONArray(KEY_ESSAYS);
					int y = essays.length();
					tempsection = new Composer[y];
					temparrays[i] = tempsection;
					for (int j=0;j<y;j++){
						JSONObject ess = essays.getJSONObject(j);
						String title = ess.getString(KEY_TITLE);
						String summary = ess.getString(KEY_SUMMARY);
						String thumbnail = ess.getString(KEY_THUMB_URL);
						String essid = ess.getString(KEY_ID);
						String catid = ess.getString(KEY_CATID);
						// source is not read from the JSON; it is always passed as an empty
						// string.
						String source = "";
						String content = ess.getString(KEY_CONTENT);
						tempsection[j] = new Composer(title, summary, thumbnail, essid, catid, source, content);
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
			return new Pair<String[] , Composer[][]>(titles,temparrays);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return children1[groupPosition][childPosition];
		}
		public Composer getChildComposer(int groupPosition, int childPosition) {
			return children1[groupPosition][childPosition];
		}


		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return children1[groupPosition].length;
		}

		/**
		 * Builds a full-width TextView 64 pixels high, with text centred vertically and aligned
		 * right, and 50 pixels of left padding.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);

			TextView textView = new TextView(ExpandableList1.this);
			textView.setLayoutParams(lp);
			// Center the text vertically and align it to the right
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			textView.setPadding(50, 0, 0, 0);
			return textView;
		}

		/**
		 * Inflates a new expand_item_composer row on every call, whether or not a recycled view is
		 * offered, then fills the title, summary and essay id from the child Composer.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.expand_item_composer, null);

			} else {
				v = getLayoutInflater().inflate(R.layout.expand_item_composer, null);
			}
			TextView  lName = (TextView) v.findViewById(R.id.list_section_title1);
			// The custom font is loaded from assets on each bind and applied to both the title and
			// the summary.
			Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/GE Flow Bold.otf");
			lName.setTypeface(custom_font);
			TextView lSummary = (TextView) v.findViewById(R.id.list_section_title2);
			lSummary.setTypeface(custom_font);
			TextView lid = (TextView) v.findViewById(R.id.essid);
			ImageView thumb_image=(ImageView)v.findViewById(R.id.list_image); // thumb image
			ImageView image=(ImageView)v.findViewById(R.id.video_image);

			Composer name = getChildComposer(groupPosition, childPosition);
			lName.setText(name.name);
			lSummary.setText(name.summary);
			lid.setText(name.esid);

			String thumbnail = name.thumb;
			// Thumbnails are stored as site-relative paths. Picasso loads the prefixed URL and
			// shows the itemdefault drawable until the image arrives.
			thumbnail = "http://www.newsportal.example/"+thumbnail;
			Picasso.with(cnt).load(thumbnail).placeholder(R.drawable.itemdefault).into(thumb_image);
			
			return v;
		}

		public Object getGroup(int groupPosition) {
			return (groups[groupPosition]); 
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Reuses a recycled header view when one is given. It returns the section_header TextView
		 * found inside, set to the group title in the custom font.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.expand_lst_title, null);
			}   
			TextView textView = (TextView) v.findViewById(R.id.section_header);
			Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/GE Flow Bold.otf");
			textView.setTypeface(custom_font);
			textView.setText(getGroup(groupPosition).toString());    
			return textView; 
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}




}
