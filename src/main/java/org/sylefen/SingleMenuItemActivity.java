/*
 * Shows the full text of one item whose title, summary, id, category id and thumbnail URL arrive
 * as intent extras. onCreate fetches the item's details JSON with JSONParserAsync.makeHttpRequest1
 * and takes the last node's details from it. It wraps that text in a right-to-left HTML page for
 * the WebView, and two buttons change the WebView font size by 5 and reload the page. onStart
 * fills the action bar's list navigation from a cached "menu" file, or from the network when that
 * file is empty. Choosing a category there opens ItemsActivity, and the share button sends the
 * item's web URL.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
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

public class SingleMenuItemActivity extends Activity implements View.OnClickListener {

	// Intent extra keys
	private static final String TAG_TITLE = "title";
	private static final String TAG_SUMMARY = "summary";
	private static final String TAG_ID = "essid";
	private static final String TAG_CATID = "catid";
	private static final String TAG_THUMBNAIL = "thumbnail";

	/**
	 * Sized in setupcategories to one slot more than the category count, with slot 0 holding the
	 * first-page label.
	 */
	private String[] actions={};
	/**
	 * Backs the action bar spinner and is read by position in the navigation listener, so its
	 * order must match the adapter's rows.
	 */
	final List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map;
	WebSettings webSettings;
	public String html;
	
	private String title;
	/**
	 * Static, so these values are shared by every instance of this activity, and each onCreate
	 * overwrites them.
	 */
	private static String summary;
	private static Integer essid;
	private static Integer catid;
	private static String details;
	private static String thumbnail;
	private static String ClickMe;
	private File cacheDir;
	private String url;
	private ImageButton ib;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_item_detail);
		// The same asset font is named again in the HTML @font-face rule, so the labels and the
		// WebView text match.
		Typeface custom_font = Typeface.createFromAsset(getAssets() , "fonts/GE Flow Bold.otf");
		TextView lbl = (TextView) findViewById(R.id.name_label);
		lbl.setTypeface(custom_font);
		lbl = (TextView) findViewById(R.id.summary_label);
		lbl.setTypeface(custom_font);
		final ImageView thumb_image = (ImageView) findViewById(R.id.list_image);
		final ImageView maximizetext = (ImageView) findViewById(R.id.increase);
		final ImageView minimizetext = (ImageView) findViewById(R.id.decrease);
		// getting intent data
		Intent in = getIntent();
		// Get values from previous intent
		title = in.getStringExtra(TAG_TITLE);
		summary = in.getStringExtra(TAG_SUMMARY);
		// Integer.parseInt throws NumberFormatException if the id extra is missing or not numeric,
		// which ends onCreate.
		essid = Integer.parseInt(in.getStringExtra(TAG_ID));
		catid = Integer.parseInt(in.getStringExtra(TAG_CATID));
		thumbnail = in.getStringExtra(TAG_THUMBNAIL);
		//Url from which we would get our data
		String URL = "http://www.essays.example/mobileapp/android/3_0_3/details.php?id=" + essid;
		JSONParserAsync jParser2 = new JSONParserAsync(SingleMenuItemActivity.this,URL,4);
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		// loaddatafromjson gives the last node's details string, or an empty string when the reply
		// has no "nodes" array.
		JSONObject json2 = jParser2.makeHttpRequest1(URL, "POST", params2);
		details = loaddatafromjson(json2); 
		// For essid 12 and catid 3 the query ends in "?eid=12&cid=3"; this is the text the share
		// button sends.
		url = "http://www.essays.example/essaydetails.php?eid=" + essid + "&cid=" +catid;
		ib = (ImageButton) findViewById(R.id.share_button);
		ib.setOnClickListener(this);
		ClickMe = title;
		
		// Displaying all values on the screen
		TextView lblTitle = (TextView) findViewById(R.id.name_label);
		TextView lblSummary = (TextView) findViewById(R.id.summary_label);
		lblTitle.setText(title);
		lblSummary.setText(summary);
		
		final WebView wv = (WebView) findViewById(R.id.webdetailslbl);
		webSettings = wv.getSettings();
		// Starting size 30; each tap on a size button moves it by 5, so two taps on increase give
		// 40.
		webSettings.setDefaultFontSize(30);
		// Built once, so the size buttons reload this same string rather than fetching the details
		// again; details is inserted as raw markup.
		html = "<head><style>" +
				"@font-face {font-family: 'myface';src: url('file:///android_asset/fonts/GE Flow Bold.otf');} " +
				"img {width:300px;height:197px;align:middle} " +
				"body {font-family: 'myface';padding-right:10px}" +
				"</style></head>" +
				"<body bgcolor='#e9e8e8' topmargin=0 leftmargin=0 rightmargin=0 bottommargin=0 marginwidth=0 marginheight=0 dir='rtl'>" +
	            "<table border=0 cellspacing=0 cellpadding=0 width='100%'>" +
	            "<tr><td width='100%' dir=rtl valign=top>" +
	            details + "</td></table></body>";
		wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
		wv.setBackgroundResource(R.drawable.graybg);
		final LinearLayout rl = (LinearLayout) findViewById(R.id.webvlineardetails);
		Picasso.with(getApplicationContext()).load(thumbnail)
		.placeholder(R.drawable.itemdefault) // optional
		.into(thumb_image);
		minimizetext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No lower bound is checked, so each tap keeps subtracting 5. The WebView is taken
				// out of slot 0 of rl and added back with MATCH_PARENT width and WRAP_CONTENT
				// height so the layout measures it again for the new text size. This needs the
				// WebView to be rl's first child.
				webSettings.setDefaultFontSize(webSettings.getDefaultFontSize()-5);
				rl.removeViewAt(0);
				wv.clearView();
				wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				wv.setBackgroundResource(R.drawable.graybg);
				rl.addView(wv,0, new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
			}
		});
		
		maximizetext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the decrease handler, but 5 larger with no upper bound checked.
				webSettings.setDefaultFontSize(webSettings.getDefaultFontSize()+5);
				rl.removeViewAt(0);
				wv.clearView();
				wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				wv.setBackgroundResource(R.drawable.graybg);
				rl.addView(wv,0, new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
			}
		});
		
		
		
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Runs on every start, so the navigation list is rebuilt each time the activity comes back
	    // to the screen; a JSON error here is only logged.
	    try {
			setupcategories();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("AppLee", "There is an exception");
		}
	}
	@Override
    public void onStop() {
        super.onStop();

    }
	@Override
	public void onClick(View v) {
        // Only the share button has this activity as its listener.
        if (v == ib) {
        	
        	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        	intent.setType("text/plain");
        	intent.putExtra(Intent.EXTRA_TEXT, url);
        	intent.putExtra(Intent.EXTRA_SUBJECT, title);
        	startActivity(Intent.createChooser(intent, "شارك الخبر من خلال") );
        }
	}
    private void setupcategories() throws JSONException
	{
		String TAG_NODES = "nodes";
		String KEY_CATNAME = "cname";
		String KEY_ID = "cid";
		String URL = "http://www.essays.example/mobileapp/android/3_0_3/categoriesjson.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// readCache returns an empty string on any read error, and that is what sends the code to
		// the network with request code 1.
		String Fileread = readCache(getApplicationContext(), "menu");
		JSONObject json;
		if (Fileread.length() == 0) {
			JSONParserAsync jParser = new JSONParserAsync(SingleMenuItemActivity.this,URL,1);
			json = jParser.makeHttpRequest1(URL, "POST", params);
		} else {
			json = new JSONObject(Fileread);
		}
			// Cleared first so that repeated onStart calls do not add the categories a second
			// time.
			data.clear();
			try {
				JSONArray nodes = json.getJSONArray(TAG_NODES);
				final int nodeslength = nodes.length();
				// For 4 nodes this gives 5 entries, with categories in slots 1 to 4.
				actions = new String[nodeslength + 1];
				actions[0] = "الصفحة الأولى";
				// The first-page entry carries catid "0", which the navigation listener treats as
				// "stay here".
				map = new HashMap<String, String>();
			    map.put("title", "الصفحة الأولى");
			    map.put("catid", "0");
			    data.add(map);
				for (int i = 0; i < nodeslength; i++) {
					final TextView CatName = new TextView(getApplicationContext());
					CatName.setTextAppearance(getApplicationContext(),
							R.style.boldText);
					CatName.setBackgroundResource(R.color.highlightedTextViewColor);
					CatName.setLayoutParams(new ViewGroup.LayoutParams(200,100));
					// Storing each json item in variable
					
					JSONObject c = nodes.getJSONObject(i);
					final Pair<String, TextView> pair = new Pair<String, TextView>(c.getString(KEY_ID),CatName);
					pair.second.setText(c.getString(KEY_CATNAME) + " | ");
					actions[i+1] = c.getString(KEY_CATNAME);
					map = new HashMap<String, String>();
					map.put("title", c.getString(KEY_CATNAME));
					map.put("catid", c.getString(KEY_ID));
					data.add(map);
					
				}
			} 
	        catch (JSONException e)
	        {
				e.printStackTrace();
			}
			// Each row displays the entry's "title" value in android.R.id.text1.
			final SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.menuspinner, new String[]{"title"}, new int[]{android.R.id.text1});
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			ActionBar.OnNavigationListener navigationListener;
			navigationListener = new ActionBar.OnNavigationListener() {
				String catname = "";
				String cid = "0";
				public boolean onNavigationItemSelected(
						int itemPosition, long itemId) {
					final HashMap<String, String> map = data.get(itemPosition);
					String p = "0";        
					// Only the first key of the entry is examined
					Iterator<String> myVeryOwnIterator = map.keySet().iterator();
					String key = myVeryOwnIterator.next();
					String value = map.get(key);
					// A value of "0" does nothing; any other value is sent to ItemsActivity as
					// catid, with catname still its empty initial value.
					if (value.equals(p)) {
					   
					}
					else
					{
						cid = value;
						Intent in = new Intent(SingleMenuItemActivity.this,ItemsActivity.class);
						in.putExtra("catname", catname);
						in.putExtra("catid", cid);
						startActivity(in);
					}
					// Returning false tells the action bar that the selection was not consumed
					// here.
					return false;
				}
			};
			getActionBar().setListNavigationCallbacks(adapter, navigationListener);	
	}
    /**
     * Public with a single View parameter, the form a layout XML onClick attribute calls; it opens
     * ExpandableList1.
     */
    public void gotofirstpage(View view)
    {
    	Intent in = new Intent(SingleMenuItemActivity.this,ExpandableList1.class);
    	startActivity(in);
    }
   
    /**
     * Picks external app storage when it is mounted and internal storage otherwise, and stores the
     * result in cacheDir as well as returning it. readCache opens the result directly, so it is
     * the cache file itself.
     */
    private File getCacheDirectory(Context context, String dirName) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(context.getExternalFilesDir(""), dirName);
		} else {
			cacheDir = new File(context.getFilesDir(), dirName);
		}
		return cacheDir;
	}
	/**
	 * Lines are joined with no separators, which keeps JSON valid. A missing file or any other
	 * exception gives an empty string.
	 */
	private String readCache(Context context, String cacheKey) {
		String ret = "";
		try {
			FileInputStream inputStream = new FileInputStream(
					getCacheDirectory(context, cacheKey));

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}
	/**
	 * Each node overwrites details, so for two nodes the second one's text is returned. An empty
	 * array or a missing "nodes" key returns an empty string.
	 */
	public String loaddatafromjson(JSONObject json)
    {
		String TAG_NODES = "nodes";
		String KEY_DETAILS = "details";
		String details = "";
		try {
			JSONArray contacts = json.getJSONArray(TAG_NODES);
			final int listlength = contacts.length();
			// the last node's details win
			for (int i = 0; i < listlength; i++) {
				JSONObject c = contacts.getJSONObject(i);
				// Storing each json item in variable
				details = c.getString(KEY_DETAILS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return details;
    }
}
