/*
 * Runs a repeating location check and posts a notification for each place in Intro's tables that
 * lies within 2000 metres. onHandleIntent starts a ScheduledHandler that calls
 * checkpositionlocation every 20 seconds. That method asks MyLocation for a fix, and the callback
 * measures the distance to each point and calls showNotification. The key built from a point's
 * coordinates is used both as the notification id and as the PendingIntent request code. A repeat
 * hit for the same point therefore updates its notification instead of adding another. The class
 * also acts as a LocationSource, passing location updates to whichever listener is activated.
 */
package nearyou;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.LocationSource;

import org.sylefen.R;

public class ServiceGps extends IntentService implements LocationSource, LocationListener{
	/**
	 * Written by the location callback each time a fix arrives, so they hold the latest fix.
	 */
	public double mLongitude,mLatitude;
	LocationManager servicemyLocationManager = null;
	LocationSource.OnLocationChangedListener servicemyLocationListener = null;
	Location servicemyLocation;
	Context maincontext;
	/**
	 * Static, so every intent handled by any instance of the service sees and stops the same
	 * chain.
	 */
	static ScheduledHandler sh;
	public ServiceGps() {
		super("ServiceGps");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The handler posts to the main looper, so ticks go on after onHandleIntent returns and
		// its worker thread ends; a later intent replaces the running chain instead of adding one.
		if (sh != null) sh.stop();
		sh = new ScheduledHandler(new Runnable() {
		    @Override
		    public void run() {
		    	Log.d("Regisrtation", "Hello");
		    	checkpositionlocation();
		    }
		}, 20);
		sh.start();
	}
	@Override
	public void activate(OnLocationChangedListener listener) {servicemyLocationListener = listener;}
	@Override
	public void deactivate() {servicemyLocationListener = null;}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onLocationChanged(Location location) {
		if(servicemyLocationListener != null){
			servicemyLocationListener.onLocationChanged(location);
		}
	}

	/**
	 * Asynchronous: the result arrives later through gotLocation. Any exception inside the
	 * callback is printed and skips the rest of that check.
	 */
	public void checkpositionlocation(){
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				try{

					mLongitude = location.getLongitude();
					mLatitude = location.getLatitude();
					// Intro.titletable, descriptiontable and allpoints are read as parallel
					// arrays. The loop count comes from titletable, so the other two must be at
					// least as long.
					int tablelength = Intro.titletable.length;
					float[] results = new float[1];
					for(int i=0;i<tablelength;i++){
						Location.distanceBetween(mLatitude, mLongitude, Intro.allpoints[i].latitude, Intro.allpoints[i].longitude, results);
						// Adds the whole degrees to the first four decimals read as an integer.
						// For example, longitude 35.12345 gives 35 + 1234 = 1269 and latitude 31.5
						// gives 31 + 5000 = 5031, so the key is 6300.
						int zlongitude = (int) Intro.allpoints[i].longitude + (int) ((Intro.allpoints[i].longitude - (int) Intro.allpoints[i].longitude ) * 10000);
						int zlatitude = (int) Intro.allpoints[i].latitude + (int) ((Intro.allpoints[i].latitude - (int) Intro.allpoints[i].latitude ) * 10000);
						Integer keyofnotification = zlatitude+zlongitude;
						// distanceBetween reports metres, so this keeps points closer than 2 km.
						if(results[0]<2000){
							showNotification(getApplicationContext(),Intro.titletable[i],Intro.descriptiontable[i],keyofnotification);
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
		};
		MyLocation myLocation = new MyLocation();
		myLocation.getLocation(this, locationResult);
	}
	@SuppressWarnings("deprecation")
	private static void showNotification(Context context,String title, String message,Integer keyofnotification) {
		int notificationid = keyofnotification;
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		Intent intent;
		intent = new Intent(context, NotificationDetails.class);
		intent.putExtra("message", message);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code is the notification id. FLAG_UPDATE_CURRENT replaces the extras of an
		// existing PendingIntent with the same code, so the newest message is shown.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The legacy constructor sets the icon, ticker text and time. recoverBuilder then adds the
		// title, text and tap action on top of those.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
		// Auto-cancel removes the notification when it is tapped. The defaults add the system
		// sound and vibration.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |=Notification.DEFAULT_SOUND;
		notification.defaults |=Notification.DEFAULT_VIBRATE;
		notificationManager.notify(notificationid, notification);
	}
}
