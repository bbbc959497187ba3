package nearyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import org.sylefen.ExpandableList1;
import org.sylefen.R;

/**
 * The launcher: fills the near-you tables from the resources, starts ServiceGps and opens the
 * main page. titletable, descriptiontable and allpoints share one index.
 */
public class Intro extends Activity {
	public static String[] titletable;
	public static String[] descriptiontable;
	public static LatLng[] allpoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titletable = getResources().getStringArray(R.array.nearyou_titles);
		descriptiontable = getResources().getStringArray(R.array.nearyou_descriptions);
		String[] points = getResources().getStringArray(R.array.nearyou_points);
		allpoints = new LatLng[points.length];
		for (int i = 0; i < points.length; i++) {
			String[] latlng = points[i].split(",");
			allpoints[i] = new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
		}
		startService(new Intent(this, ServiceGps.class));
		startActivity(new Intent(this, ExpandableList1.class));
		finish();
	}
}
