/*
 * Robolectric tests of the near-you feature: the launcher's tables and what it starts, location
 * ticks that turn points within 2 km into notifications, the choice of provider, stopping the
 * repeating handler, the details dialog, the service as a map location source and the
 * display-message broadcast. The point tables are static fields of Intro, so a test that needs
 * them either builds Intro, which fills them from resources, or assigns them itself.
 */
package nearyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import gcm.CommonUtilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NearYouTest {
	Application app;
	LocationManager lm;
	NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Runs one tick by hand: a new ServiceGps handles an intent, which is expected to request a
	 * fix, then the fix is simulated and the main looper drained so that a listener registered on
	 * that looper, as MyLocation registers its own, gets the fix before the caller asserts.
	 */
	private void tickAt(String provider, double latitude, double longitude) {
		ServiceGps service = Robolectric.buildIntentService(ServiceGps.class).create().get();
		service.onHandleIntent(new Intent(app, ServiceGps.class));
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherFillsThePointsStartsTheServiceAndOpensTheMainPage() {
		Intro intro = Robolectric.buildActivity(Intro.class).create().get();
		assertEquals(4, Intro.titletable.length);
		assertEquals(Intro.titletable.length, Intro.descriptiontable.length);
		assertEquals(Intro.titletable.length, Intro.allpoints.length);
		// The first point comes from the first "lat,lng" resource string, split at the comma and
		// parsed as doubles.
		assertEquals(24.7114, Intro.allpoints[0].latitude, 1e-9);
		assertEquals(ServiceGps.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("org.sylefen.ExpandableList1", shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void eachTickNotifiesThePointsWithin2km() {
		Robolectric.buildActivity(Intro.class).create();
		// Only GPS is enabled; at 24.70, 46.68 exactly two of the four resource points are
		// expected within 2 km, each notification auto-cancelling with sound and vibration.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tickAt(LocationManager.GPS_PROVIDER, 24.70, 46.68);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(2, shown.size());
		List<String> titles = new ArrayList<String>();
		for (Notification n : shown) {
			titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		}
		assertTrue(titles.contains(Intro.titletable[0]) && titles.contains(Intro.titletable[1]));
		// Tapping a notification is expected to open NotificationDetails with that notification's
		// text as the "message" extra.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(NotificationDetails.class.getName(), tap.getComponent().getClassName());
		assertEquals(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT), tap.getStringExtra("message"));

		// 20 s later the next tick asks for a fix again
		nm.cancelAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.7114);
		fix.setLongitude(46.6744);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void distanceAndProviderRules() {
		Intro.titletable = new String[] {"near", "far"};
		Intro.descriptiontable = new String[] {"1.9 km", "2.1 km"};
		// One degree of latitude is about 111.2 km, so these points lie about 1.9 km north and 2.1
		// km south of the fix at 24.0, 46.0, one on each side of the 2 km limit.
		Intro.allpoints = new LatLng[] {new LatLng(24.0 + 1.9 / 111.2, 46.0), new LatLng(24.0 - 2.1 / 111.2, 46.0)};
		// no provider enabled: nothing is asked, nothing is shown
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tickAt(LocationManager.NETWORK_PROVIDER, 24.0, 46.0);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// Network alone is enough for a fix, and only the 1.9 km point is notified.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		tickAt(LocationManager.NETWORK_PROVIDER, 24.0, 46.0);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("near", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void stopEndsTheTicks() {
		final int[] ticks = {0};
		// The runnable is expected to have run twice once 20 s have passed since start, and never
		// again in the 60 s after stop.
		ScheduledHandler handler = new ScheduledHandler(new Runnable() {
			@Override
			public void run() {
				ticks[0]++;
			}
		}, 20);
		handler.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(2, ticks[0]);
		handler.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(2, ticks[0]);
	}

	@Test
	public void detailsDialogShowsTheMessageAndCloses() {
		NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class,
				new Intent(app, NotificationDetails.class).putExtra("message", "hello")).create().get();
		// The screen is expected to show an AlertDialog with the "message" extra as its text, and
		// clicking the positive button then draining the looper should finish it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("hello", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(details.isFinishing());
	}

	@Test
	public void locationSourceForwardsFixesWhileActive() {
		ServiceGps service = Robolectric.buildIntentService(ServiceGps.class).create().get();
		final List<Location> got = new ArrayList<Location>();
		// The fix passed before deactivate is expected to reach the listener as the same object,
		// checked with ==, and the one after deactivate not at all.
		service.activate(new LocationSource.OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
				got.add(location);
			}
		});
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		service.onLocationChanged(fix);
		service.deactivate();
		service.onLocationChanged(fix);
		assertEquals(1, got.size());
		assertTrue(got.get(0) == fix);
	}

	@Test
	public void displayMessageBroadcastsTheText() {
		CommonUtilities.displayMessage(app, "hi");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, last.getAction());
		assertEquals("hi", last.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}
}
