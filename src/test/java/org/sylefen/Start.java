package org.sylefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ExpandableListAdapter;

import java.util.HashMap;

import nearyou.Intro;
import nearyou.ServiceGps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NewsServer;

/**
 * Starts the app as its Android host would, with Robolectric as the host: the stand-in server, the
 * launcher activity nearyou.Intro, the service and the activity that it starts. Prints the main
 * page; with -Dlocation=LAT,LNG it also hands the service that fix and prints its notifications.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dlocation=24.70,46.68]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		NewsServer server = new NewsServer().start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, "nearyou.Intro");
		Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		String location = System.getProperty("location");
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, location != null);
		Robolectric.buildIntentService(ServiceGps.class, service).create().startCommand(0, 1);
		ExpandableList1 main = Robolectric.buildActivity(ExpandableList1.class, shadowOf(intro).getNextStartedActivity()).setup().get();

		System.out.println("== " + app.getString(R.string.app_name) + " ==");
		for (HashMap<String, String> entry : main.data) {
			System.out.print("[" + entry.get("title") + "] ");
		}
		System.out.println();
		ExpandableListAdapter groups = main.getExpandableListAdapter();
		for (int i = 0; i < groups.getGroupCount(); i++) {
			System.out.println("# " + groups.getGroup(i));
			for (int j = 0; j < groups.getChildrenCount(i); j++) {
				System.out.println("  - " + ((Composer) groups.getChild(i, j)).name);
			}
		}
		if (location != null) {
			Thread.sleep(500); // the service's worker thread asks for the fix
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(location.split(",")[0]));
			fix.setLongitude(Double.parseDouble(location.split(",")[1]));
			shadowOf(lm).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				System.out.println("! " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		server.stop();
	}
}
